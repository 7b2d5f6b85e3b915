/*
 * Reports three device flags in the DEVICE_PROPERTIES section. Whether the device is rooted comes
 * from RootDetectionManager, and whether developer mode and USB debugging are on is read as stored
 * booleans from ConfigPersistenceManager. The AppBasicInfo argument is not read.
 */
package com.gallarix.deviceinfo;

import com.gallarix.core.shared.model.AppBasicInfo;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.rootdetection.RootDetectionManager;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public final class DevicePropertiesInfo extends DeviceInfoCollector {
  private final ConfigPersistenceManager persistenceManager;

  private final RootDetectionManager rootDetectionManager;

  @Inject
  public DevicePropertiesInfo(ConfigPersistenceManager persistenceManager,
      RootDetectionManager rootDetectionManager) {
    this.persistenceManager = persistenceManager;
    this.rootDetectionManager = rootDetectionManager;
  }

  public String getSectionName() {
    return "DEVICE_PROPERTIES";
  }

  /**
   * The ADB_ENABLED setting is published under the key usb_debugging; all three primitives are
   * autoboxed, so the map holds Boolean objects.
   */
  public Map<String, Object> collectInfo(AppBasicInfo appBasicInfo) {
    boolean isRooted = this.rootDetectionManager.isRooted();
    boolean usbDebuggingEnabled = this.persistenceManager.getBoolean(ConfigPersistenceManager.BooleanConfigKey.ADB_ENABLED);
    boolean developerModeEnabled = this.persistenceManager.getBoolean(ConfigPersistenceManager.BooleanConfigKey.DEVELOPER_MODE_ENABLED);
    HashMap result = new HashMap();
    result.put("rooted", isRooted);
    result.put("developer_mode", developerModeEnabled);
    result.put("usb_debugging", usbDebuggingEnabled);
    return result;
  }
}
