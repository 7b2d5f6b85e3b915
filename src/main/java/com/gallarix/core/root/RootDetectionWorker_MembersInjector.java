/*
 * Static setters that assign each injectable field of RootDetectionWorker. They write the fields
 * directly, which works because those fields are package-private and this class shares the
 * package.
 */
package com.gallarix.core.root;

import com.gallarix.core.common.utils.IRootDetection;
import com.gallarix.dagger.MembersInjector;
import com.gallarix.database.DevicePropertyDao;
import com.gallarix.dexloader.DexLoader;
import com.gallarix.events2.EventRecorder;
import com.gallarix.network2.ConnectivityListener;
import com.gallarix.rootdetection.RootDetectionManager;
import com.gallarix.rootdetection.RootDetector;

import javax.inject.Provider;

/**
 * Each method overwrites its field unconditionally, null included. None reads another field, so
 * they can be called in any order.
 */
public final class RootDetectionWorker_MembersInjector implements MembersInjector<RootDetectionWorker> {
  /**
   * Stores the Provider itself rather than an adapter, so the worker calls get() afresh on each
   * run and checks that result for null there.
   */
  public static void injectRootDetectionProvider(RootDetectionWorker instance,
      Provider<IRootDetection> rootDetectionProvider) {
    instance.rootDetectionProvider = rootDetectionProvider;
  }

  public static void injectRootDetectionManager(RootDetectionWorker instance,
      RootDetectionManager rootDetectionManager) {
    instance.rootDetectionManager = rootDetectionManager;
  }

  public static void injectRootDetector(RootDetectionWorker instance, RootDetector rootDetector) {
    instance.rootDetector = rootDetector;
  }

  public static void injectWorkingIndicatorManager(RootDetectionWorker instance,
      EventRecorder workingIndicatorManager) {
    instance.workingIndicatorManager = workingIndicatorManager;
  }

  public static void injectDevicePropertyModelDao(RootDetectionWorker instance,
      DevicePropertyDao devicePropertyModelDao) {
    instance.devicePropertyModelDao = devicePropertyModelDao;
  }

  public static void injectRealTimeReportUtils(RootDetectionWorker instance,
      ConnectivityListener realTimeReportUtils) {
    instance.realTimeReportUtils = realTimeReportUtils;
  }

  public static void injectDexLoader(RootDetectionWorker instance, DexLoader dexLoader) {
    instance.dexLoader = dexLoader;
  }
}
