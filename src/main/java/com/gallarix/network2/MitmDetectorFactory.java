/*
 * Dependency-injection factory that builds MitmDetector instances from five providers. get() asks
 * each provider for a dependency at call time and passes the results, in constructor order, to
 * newInstance, which calls the constructor directly. Nothing is cached here, so every get() call
 * yields a new detector. create() is a static way to build the factory itself.
 */
package com.gallarix.network2;

import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.dagger.internal.Factory;
import com.gallarix.deviceproperties.DevicePropertiesScheduler;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.root.SecurityChecker;
import com.gallarix.work.WorkScheduler;

import javax.inject.Provider;

public final class MitmDetectorFactory implements Factory<MitmDetector> {
  /**
   * Providers are held rather than their values, so each get() resolves dependencies afresh; their
   * order must match MitmDetector's constructor parameters.
   */
  private final Provider<ConfigPersistenceManager> persistenceManagerProvider;

  private final Provider<DevicePropertiesScheduler> deviceInfoManagerProvider;

  private final Provider<NetworkUtils> networkUtilsProvider;

  private final Provider<WorkScheduler> workManagerAdapterProvider;

  private final Provider<SecurityChecker> utilsProvider;

  public MitmDetectorFactory(
      Provider<ConfigPersistenceManager> persistenceManagerProvider,
      Provider<DevicePropertiesScheduler> deviceInfoManagerProvider,
      Provider<NetworkUtils> networkUtilsProvider,
      Provider<WorkScheduler> workManagerAdapterProvider,
      Provider<SecurityChecker> utilsProvider) {
    this.persistenceManagerProvider = persistenceManagerProvider;
    this.deviceInfoManagerProvider = deviceInfoManagerProvider;
    this.networkUtilsProvider = networkUtilsProvider;
    this.workManagerAdapterProvider = workManagerAdapterProvider;
    this.utilsProvider = utilsProvider;
  }

  @Override
  public MitmDetector get() {
    return newInstance(
        persistenceManagerProvider.get(),
        deviceInfoManagerProvider.get(),
        networkUtilsProvider.get(),
        workManagerAdapterProvider.get(),
        utilsProvider.get());
  }

  /**
   * Equivalent to calling the constructor with the same providers.
   */
  public static MitmDetectorFactory create(
      Provider<ConfigPersistenceManager> persistenceManagerProvider,
      Provider<DevicePropertiesScheduler> deviceInfoManagerProvider,
      Provider<NetworkUtils> networkUtilsProvider,
      Provider<WorkScheduler> workManagerAdapterProvider,
      Provider<SecurityChecker> utilsProvider) {
    return new MitmDetectorFactory(
        persistenceManagerProvider,
        deviceInfoManagerProvider,
        networkUtilsProvider,
        workManagerAdapterProvider,
        utilsProvider);
  }

  /**
   * Builds a detector from dependencies that are already resolved, bypassing the providers; get()
   * delegates here.
   */
  public static MitmDetector newInstance(
      ConfigPersistenceManager configPersistenceManager,
      DevicePropertiesScheduler deviceInfoManager,
      NetworkUtils networkUtils,
      WorkScheduler workManagerAdapter,
      SecurityChecker utils) {
    return new MitmDetector(
        configPersistenceManager, deviceInfoManager, networkUtils, workManagerAdapter, utils);
  }
}
