/*
 * Sets each dependency that BasePropertiesWorker needs by writing it straight into the worker's
 * matching field. There is one static method per dependency, so the methods can be called in any
 * order, and callers can set only some of the fields. None of them checks its argument, so a null
 * argument leaves the field null.
 */
package com.gallarix.core.device.properties;

import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.dagger.MembersInjector;
import com.gallarix.database.DevicePropertyDao;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.network2.ConnectivityListener;
import com.gallarix.root.ThreatDetectorBase;
import com.gallarix.sysprops.SystemPropertyScanner;
import com.gallarix.threats2.ThreatScanResultHandler;

/**
 * Every method here is static, so no injector instance is needed. Each method only assigns a field
 * and has no other effect.
 */
public final class BasePropertiesWorkerMembersInjector implements MembersInjector<BasePropertiesWorker> {
  /**
   * The field is named attributePolicy but holds a SystemPropertyScanner; the name is used as it
   * stands.
   */
  public static void injectAttributePolicy(
      BasePropertiesWorker instance, SystemPropertyScanner attributePolicy) {
    instance.attributePolicy = attributePolicy;
  }

  public static void injectDevicePropertyDao(
      BasePropertiesWorker instance, DevicePropertyDao devicePropertyDao) {
    instance.devicePropertyDao = devicePropertyDao;
  }

  public static void injectCommonUtils(BasePropertiesWorker instance, CommonUtils commonUtils) {
    instance.commonUtils = commonUtils;
  }

  public static void injectPersistenceManager(
      BasePropertiesWorker instance, ConfigPersistenceManager persistenceManager) {
    instance.persistenceManager = persistenceManager;
  }

  public static void injectThreatDetector(
      BasePropertiesWorker instance, ThreatDetectorBase threatDetector) {
    instance.threatDetector = threatDetector;
  }

  public static void injectThreatReporter(
      BasePropertiesWorker instance, ThreatScanResultHandler threatReporter) {
    instance.threatReporter = threatReporter;
  }

  /**
   * A ConnectivityListener is stored under the name propertyNotifier.
   */
  public static void injectPropertyNotifier(
      BasePropertiesWorker instance, ConnectivityListener propertyNotifier) {
    instance.propertyNotifier = propertyNotifier;
  }
}
