/*
 * Reports the APK location from AppBasicInfo under install_path in the INSTALLATION_PATH section.
 */
package com.gallarix.deviceinfo;

import com.gallarix.core.shared.model.AppBasicInfo;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public final class InstallationPathInfo extends DeviceInfoCollector {
  @Inject
  public InstallationPathInfo() {
  }

  public String getSectionName() {
    return "INSTALLATION_PATH";
  }

  public Map<String, Object> collectInfo(AppBasicInfo appBasicInfo) {
    String appInstallationPath = appBasicInfo.getApkLocation();
    // Null and whitespace-only paths both become an empty string, so the key is always present
    // with a non-null value; a non-blank path is stored untrimmed.
    if (appInstallationPath == null || appInstallationPath.trim().isEmpty()) {
      appInstallationPath = "";
    }
    HashMap result = new HashMap();
    result.put("install_path", appInstallationPath);
    return result;
  }
}
