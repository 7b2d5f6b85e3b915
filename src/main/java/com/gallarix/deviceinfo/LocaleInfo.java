/*
 * Reports the device language and country in the DEVICE_LOCALE section, both read from the
 * com.gallarix.root.LocaleInfo helper that shares this class's simple name.
 */
package com.gallarix.deviceinfo;

import com.gallarix.core.shared.model.AppBasicInfo;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public final class LocaleInfo extends DeviceInfoCollector {
  private final com.gallarix.root.LocaleInfo localizationUtils;

  @Inject
  public LocaleInfo(com.gallarix.root.LocaleInfo localizationUtils) {
    this.localizationUtils = localizationUtils;
  }

  public String getSectionName() {
    return "DEVICE_LOCALE";
  }

  public Map<String, Object> collectInfo(AppBasicInfo appBasicInfo) {
    String language = this.localizationUtils.getLanguage2();
    String country = this.localizationUtils.getCountry2();
    HashMap result = new HashMap();
    result.put("language", language);
    // Only the country is lowercased, using the default locale; a null country throws
    // NullPointerException, while a null language is stored as is.
    result.put("country", country.toLowerCase());
    return result;
  }
}
