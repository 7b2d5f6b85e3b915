/*
 * Reports when an app was installed and last updated, as UTC strings under the keys installed and
 * updated. The install time comes from the AppBasicInfo passed in. The update time is looked up
 * through the PackageInspector by package name. Both go through one shared static formatter.
 */
package com.gallarix.deviceinfo;

import com.gallarix.core.shared.model.AppBasicInfo;
import com.gallarix.log.Log2;
import com.gallarix.root.PackageInspector;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.inject.Inject;

public final class AppSetupTimesInfo extends DeviceInfoCollector {
  private final PackageInspector appUtils;

  private static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss+00:00", Locale.US);

  static {
    // the pattern states a +00:00 offset, so the time must be formatted in UTC
    TIMESTAMP_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  @Inject
  public AppSetupTimesInfo(PackageInspector appUtils) {
    this.appUtils = appUtils;
  }

  public String getSectionName() {
    return "APP__SETUP_TIMES";
  }

  public Map<String, Object> collectInfo(AppBasicInfo appBasicInfo) {
    long lastUpdateTimestamp = this.appUtils.getLastUpdateTime(appBasicInfo.getPackageName());
    String installTime = formatTimestamp(appBasicInfo.getInstallTime());
    String updateTime = formatTimestamp(lastUpdateTimestamp);
    HashMap result = new HashMap();
    result.put("installed", installTime);
    result.put("updated", updateTime);
    return result;
  }

  /**
   * SimpleDateFormat keeps internal state, so this method is synchronized to make every caller
   * take turns on the one static instance. The long is boxed and read as epoch milliseconds, so 0
   * gives 1970-01-01 00:00:00+00:00. Any exception is logged and the literal string error is
   * returned instead of being thrown.
   */
  private static synchronized String formatTimestamp(long timestamp) {
    try {
      return TIMESTAMP_FORMAT.format(timestamp);
    } catch (Exception e) {
      Log2.error("error in datetime format", e);
      return "error";
    }
  }
}
