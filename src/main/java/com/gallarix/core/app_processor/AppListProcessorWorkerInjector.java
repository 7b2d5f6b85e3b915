/*
 * Sets each of the worker's seven @Inject fields through a static method, one field per method. It
 * can write the fields directly because they are package-private and this class is in the same
 * package. It holds no state and checks nothing, so a null argument is stored as null.
 */
package com.gallarix.core.app_processor;

import com.gallarix.appscan.AppScanner;
import com.gallarix.appscan2.AppAnalysisHandler;
import com.gallarix.appscan2.AppListProcessorManager;
import com.gallarix.dagger.MembersInjector;
import com.gallarix.events2.EventRecorder;
import com.gallarix.network2.ConnectivityListener;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.root.ScanResultListener;

public final class AppListProcessorWorkerInjector implements MembersInjector<AppListProcessorWorker> {

  public static void injectAppListRepository(
      AppListProcessorWorker instance, AppScanner appListRepository) {
    instance.appListRepository = appListRepository;
  }

  public static void injectWorkingIndicatorManager(
      AppListProcessorWorker instance, EventRecorder workingIndicatorManager) {
    instance.workingIndicatorManager = workingIndicatorManager;
  }

  public static void injectPersistenceManager(
      AppListProcessorWorker instance, ConfigPersistenceManager persistenceManager) {
    instance.persistenceManager = persistenceManager;
  }

  /**
   * The parameter name differs from the field, but it sets notificationHelper, the listener that
   * receives the worker's scan results.
   */
  public static void injectNotificationHelper(
      AppListProcessorWorker instance, ScanResultListener notificationHelperUtil) {
    instance.notificationHelper = notificationHelperUtil;
  }

  public static void injectAppAnalysisHandler(
      AppListProcessorWorker instance, AppAnalysisHandler appAnalysisHandler) {
    instance.appAnalysisHandler = appAnalysisHandler;
  }

  public static void injectAppListProcessorManager(
      AppListProcessorWorker instance, AppListProcessorManager appListProcessorManager) {
    instance.appListProcessorManager = appListProcessorManager;
  }

  /**
   * Sets the field the worker calls with each package action in handleSingleApp.
   */
  public static void injectRealTimeReportUtils(
      AppListProcessorWorker instance, ConnectivityListener realTimeReportUtils) {
    instance.realTimeReportUtils = realTimeReportUtils;
  }
}
