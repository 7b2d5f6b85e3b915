/*
 * Fills the dependency fields of MitmDetectionWorker, one static method per field, each writing
 * its argument directly with no checks. The worker's executeWork reads these fields without null
 * checks, so every method must be called with a non-null value before a scan runs.
 */
package com.gallarix.core.mitm;

import com.gallarix.core.common.utils.IMitmUtils;
import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.dagger.MembersInjector;
import com.gallarix.dexloader.DexLoader;
import com.gallarix.events.DeviceEventSource;
import com.gallarix.network2.ArpPoisonDetector;
import com.gallarix.network2.ConnectivityListener;
import com.gallarix.network2.MitmDetectorBase;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.root.SecurityChecker;
import com.gallarix.events2.EventRecorder;

import javax.inject.Provider;

public final class MitmDetectionWorkerMembersInjector
    implements MembersInjector<MitmDetectionWorker> {
  public static void injectPersistence(
      MitmDetectionWorker instance, ConfigPersistenceManager persistence) {
    instance.persistence = persistence;
  }

  public static void injectWifiMitmManager(
      MitmDetectionWorker instance, MitmDetectorBase wifiMitmManager) {
    instance.wifiMitmManager = wifiMitmManager;
  }

  public static void injectNetworkUtils(
      MitmDetectionWorker instance, NetworkUtils networkUtils) {
    instance.networkUtils = networkUtils;
  }

  /**
   * Stores the provider itself, not an IMitmUtils. The worker calls get() at the start of each
   * scan and skips the scan when get() returns null.
   */
  public static void injectMitmUtilsProvider(
      MitmDetectionWorker instance, Provider<IMitmUtils> mitmUtilsProvider) {
    instance.mitmUtilsProvider = mitmUtilsProvider;
  }

  public static void injectIndicatorManager(
      MitmDetectionWorker instance, EventRecorder indicatorManager) {
    instance.indicatorManager = indicatorManager;
  }

  public static void injectRealTimeReportUtils(
      MitmDetectionWorker instance, ConnectivityListener realTimeReportUtils) {
    instance.realTimeReportUtils = realTimeReportUtils;
  }

  public static void injectArpMonitor(
      MitmDetectionWorker instance, ArpPoisonDetector arpMonitor) {
    instance.arpMonitor = arpMonitor;
  }

  /**
   * The worker checks isDexReady() on this loader before it asks the provider for IMitmUtils.
   */
  public static void injectDexLoader(MitmDetectionWorker instance, DexLoader dexLoader) {
    instance.dexLoader = dexLoader;
  }

  /**
   * Receives the final attack-type event that collectMitmResults sends at the end of each scan.
   */
  public static void injectLocalServerService(
      MitmDetectionWorker instance, DeviceEventSource localServerService) {
    instance.localServerService = localServerService;
  }

  /**
   * The worker passes the rogue-access-point property to this object before reporting it.
   */
  public static void injectDeviceStatusUtils(
      MitmDetectionWorker instance, SecurityChecker deviceStatusUtils) {
    instance.deviceStatusUtils = deviceStatusUtils;
  }
}
