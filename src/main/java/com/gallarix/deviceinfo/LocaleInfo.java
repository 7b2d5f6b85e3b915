package com.gallarix.deviceinfo;

import com.gallarix.core.shared.model.AppBasicInfo;
import com.gallarix.root.LocaleInfo2;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public final class LocaleInfo extends DeviceInfoCollector {
  private final LocaleInfo2 localizationUtils;

  @Inject
  public LocaleInfo(LocaleInfo2 localizationUtils) {
    this.localizationUtils = localizationUtils;
  }

  public String getSectionName() {
    return "DEVICE_LOCALE";
  }

  /**
   * Country is lower-cased, while language is passed on as returned. getCountry2 must not return
   * null, or toLowerCase throws.
   */
  public Map<String, Object> collectInfo(AppBasicInfo appBasicInfo) {
    String language = this.localizationUtils.getLanguage2();
    String country = this.localizationUtils.getCountry2();
    HashMap result = new HashMap();
    result.put("language", language);
    result.put("country", country.toLowerCase());
    return result;
  }
}
