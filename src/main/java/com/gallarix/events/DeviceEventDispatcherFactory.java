/*
 * Builds DeviceEventDispatcher instances from thirteen Providers, one for each constructor
 * argument. create wraps the providers in a factory, and get resolves twelve of them and passes
 * them, together with the network-listener Provider itself, to newInstance, which calls the
 * constructor. Each get call builds a fresh dispatcher with its own empty listener set, so
 * listeners added to one instance are not seen by another. newInstance can also be called directly
 * when the dependencies are already resolved.
 */
package com.gallarix.events;

import android.content.Context;

import com.gallarix.appscan2.AppListProcessorManager;
import com.gallarix.clear.ClearJobExecutor;
import com.gallarix.core.daily_tasks.DailyTasksScheduler;
import com.gallarix.core.policy.OddApiClient;
import com.gallarix.dagger.internal.Factory;
import com.gallarix.deviceproperties.DevicePropertiesScheduler;
import com.gallarix.network.NetworkChangeListener;
import com.gallarix.network2.MitmDetectorBase;
import com.gallarix.odd.PolicyDownloadScheduler;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.rootdetection.RootDetectionManager;
import com.gallarix.root.SecurityChecker;
import com.gallarix.threats2.ThreatRepository;

import javax.inject.Provider;

public final class DeviceEventDispatcherFactory implements Factory<DeviceEventDispatcher> {
  /**
   * The providers are kept for the factory's lifetime and queried again on every get call. Whether
   * dispatchers share a dependency therefore depends on how that provider is scoped.
   */
  private final Provider<Context> contextProvider;

  private final Provider<ConfigPersistenceManager> persistenceManagerProvider;

  private final Provider<AppListProcessorManager> appListProcessorManagerProvider;

  private final Provider<DevicePropertiesScheduler> deviceInfoManagerProvider;

  private final Provider<SecurityChecker> utilsProvider;

  private final Provider<PolicyDownloadScheduler> policyDownloadSchedulerProvider;

  private final Provider<OddApiClient> oddApiProvider;

  private final Provider<MitmDetectorBase> wifiMitmManagerProvider;

  private final Provider<RootDetectionManager> rootDetectionManagerProvider;

  private final Provider<ClearJobExecutor> clearDataManagerProvider;

  private final Provider<ThreatRepository> malwareDetectionProvider;

  private final Provider<DailyTasksScheduler> dailyTasksSchedulerProvider;

  /**
   * Unlike the other providers, this one is never resolved here and is passed on as the Provider
   * object.
   */
  private final Provider<NetworkChangeListener> connectivityMonitorProvider;

  /**
   * Only stores the providers; none of them is resolved until get is called.
   */
  public DeviceEventDispatcherFactory(Provider<Context> contextProvider,
      Provider<ConfigPersistenceManager> persistenceManagerProvider,
      Provider<AppListProcessorManager> appListProcessorManagerProvider,
      Provider<DevicePropertiesScheduler> deviceInfoManagerProvider,
      Provider<SecurityChecker> utilsProvider,
      Provider<PolicyDownloadScheduler> policyDownloadSchedulerProvider,
      Provider<OddApiClient> oddApiProvider,
      Provider<MitmDetectorBase> wifiMitmManagerProvider,
      Provider<RootDetectionManager> rootDetectionManagerProvider,
      Provider<ClearJobExecutor> clearDataManagerProvider,
      Provider<ThreatRepository> malwareDetectionProvider,
      Provider<DailyTasksScheduler> dailyTasksSchedulerProvider,
      Provider<NetworkChangeListener> connectivityMonitorProvider) {
    this.contextProvider = contextProvider;
    this.persistenceManagerProvider = persistenceManagerProvider;
    this.appListProcessorManagerProvider = appListProcessorManagerProvider;
    this.deviceInfoManagerProvider = deviceInfoManagerProvider;
    this.utilsProvider = utilsProvider;
    this.policyDownloadSchedulerProvider = policyDownloadSchedulerProvider;
    this.oddApiProvider = oddApiProvider;
    this.wifiMitmManagerProvider = wifiMitmManagerProvider;
    this.rootDetectionManagerProvider = rootDetectionManagerProvider;
    this.clearDataManagerProvider = clearDataManagerProvider;
    this.malwareDetectionProvider = malwareDetectionProvider;
    this.dailyTasksSchedulerProvider = dailyTasksSchedulerProvider;
    this.connectivityMonitorProvider = connectivityMonitorProvider;
  }

  @Override
  public DeviceEventDispatcher get() {
    // Calls get on each provider in constructor order on every invocation. The last argument is
    // the provider object rather than its value, matching the dispatcher's Provider parameter. If
    // any provider throws, no dispatcher is built.
    return newInstance(contextProvider.get(), persistenceManagerProvider.get(), appListProcessorManagerProvider.get(), deviceInfoManagerProvider.get(), utilsProvider.get(), policyDownloadSchedulerProvider.get(), oddApiProvider.get(), wifiMitmManagerProvider.get(), rootDetectionManagerProvider.get(), clearDataManagerProvider.get(), malwareDetectionProvider.get(), dailyTasksSchedulerProvider.get(), connectivityMonitorProvider);
  }

  /**
   * Static entry point that does the same as the constructor, taking the providers in the same
   * order.
   */
  public static DeviceEventDispatcherFactory create(Provider<Context> contextProvider,
      Provider<ConfigPersistenceManager> persistenceManagerProvider,
      Provider<AppListProcessorManager> appListProcessorManagerProvider,
      Provider<DevicePropertiesScheduler> deviceInfoManagerProvider,
      Provider<SecurityChecker> utilsProvider,
      Provider<PolicyDownloadScheduler> policyDownloadSchedulerProvider,
      Provider<OddApiClient> oddApiProvider,
      Provider<MitmDetectorBase> wifiMitmManagerProvider,
      Provider<RootDetectionManager> rootDetectionManagerProvider,
      Provider<ClearJobExecutor> clearDataManagerProvider,
      Provider<ThreatRepository> malwareDetectionProvider,
      Provider<DailyTasksScheduler> dailyTasksSchedulerProvider,
      Provider<NetworkChangeListener> connectivityMonitorProvider) {
    return new DeviceEventDispatcherFactory(contextProvider, persistenceManagerProvider, appListProcessorManagerProvider, deviceInfoManagerProvider, utilsProvider, policyDownloadSchedulerProvider, oddApiProvider, wifiMitmManagerProvider, rootDetectionManagerProvider, clearDataManagerProvider, malwareDetectionProvider, dailyTasksSchedulerProvider, connectivityMonitorProvider);
  }

  /**
   * Keeps the mapping from resolved values to constructor arguments in one place, so get and
   * direct callers build dispatchers the same way.
   */
  public static DeviceEventDispatcher newInstance(Context context,
      ConfigPersistenceManager persistenceManager,
      AppListProcessorManager appListProcessorManager, DevicePropertiesScheduler deviceInfoManager,
      SecurityChecker utils, PolicyDownloadScheduler policyDownloadScheduler,
      OddApiClient oddApi,
      MitmDetectorBase wifiMitmManager, RootDetectionManager rootDetectionManager,
      ClearJobExecutor clearDataManager, ThreatRepository malwareDetection,
      DailyTasksScheduler dailyTasksScheduler,
      Provider<NetworkChangeListener> connectivityMonitor) {
    return new DeviceEventDispatcher(context, persistenceManager, appListProcessorManager, deviceInfoManager, utils, policyDownloadScheduler, oddApi, wifiMitmManager, rootDetectionManager, clearDataManager, malwareDetection, dailyTasksScheduler, connectivityMonitor);
  }
}
