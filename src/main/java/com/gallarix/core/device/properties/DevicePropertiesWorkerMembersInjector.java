/*
 * Fills the fields of DevicePropertiesWorker with the event recorder, the cache file manager and
 * the list of property collectors. Each field is assigned directly by its own static method.
 */
package com.gallarix.core.device.properties;

import com.gallarix.properties.DevicePropertyCollector;
import com.gallarix.dagger.MembersInjector;
import com.gallarix.root.CacheFileManager;
import com.gallarix.events2.EventRecorder;

import java.util.List;

public final class DevicePropertiesWorkerMembersInjector
    implements MembersInjector<DevicePropertiesWorker> {
  public static void injectScanStateTracker(
      DevicePropertiesWorker instance, EventRecorder scanStateTracker) {
    instance.scanStateTracker = scanStateTracker;
  }

  public static void injectPropertyCache(
      DevicePropertiesWorker instance, CacheFileManager propertyCache) {
    instance.propertyCache = propertyCache;
  }

  /**
   * The list reference is stored as passed. Any later change to that list is visible through the
   * worker's field.
   */
  public static void injectDetectors(
      DevicePropertiesWorker instance, List<DevicePropertyCollector> detectors) {
    instance.detectors = detectors;
  }
}
