package com.gallarix.deviceproperties;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.database.DevicePropertyDao;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.root.CacheFileManager;
import com.gallarix.work.WorkScheduler;

import javax.inject.Provider;

/**
 * Dependency-injection factory for DevicePropertiesScheduler. Each get() pulls fresh values from
 * the providers and builds a new scheduler.
 */
public final class DevicePropertiesSchedulerFactory implements Factory<DevicePropertiesScheduler> {
  private final Provider<ConfigPersistenceManager> persistenceManagerProvider;

  private final Provider<DevicePropertyDao> devicePropertyDaoProvider;

  private final Provider<WorkScheduler> workManagerAdapterProvider;

  private final Provider<CacheFileManager> cacheUtilsProvider;

  public DevicePropertiesSchedulerFactory(
      Provider<ConfigPersistenceManager> persistenceManagerProvider,
      Provider<DevicePropertyDao> devicePropertyDaoProvider,
      Provider<WorkScheduler> workManagerAdapterProvider,
      Provider<CacheFileManager> cacheUtilsProvider) {
    this.persistenceManagerProvider = persistenceManagerProvider;
    this.devicePropertyDaoProvider = devicePropertyDaoProvider;
    this.workManagerAdapterProvider = workManagerAdapterProvider;
    this.cacheUtilsProvider = cacheUtilsProvider;
  }

  @Override
  public DevicePropertiesScheduler get() {
    // No instance is cached here, so every call produces a separate scheduler.
    return newInstance(persistenceManagerProvider.get(), devicePropertyDaoProvider.get(), workManagerAdapterProvider.get(), cacheUtilsProvider.get());
  }

  /**
   * Static creation helper. The provider order must match the constructor's.
   */
  public static DevicePropertiesSchedulerFactory create(
      Provider<ConfigPersistenceManager> persistenceManagerProvider,
      Provider<DevicePropertyDao> devicePropertyDaoProvider,
      Provider<WorkScheduler> workManagerAdapterProvider,
      Provider<CacheFileManager> cacheUtilsProvider) {
    return new DevicePropertiesSchedulerFactory(persistenceManagerProvider, devicePropertyDaoProvider, workManagerAdapterProvider, cacheUtilsProvider);
  }

  /**
   * Builds a scheduler directly from already resolved dependencies, without going through
   * providers.
   */
  public static DevicePropertiesScheduler newInstance(ConfigPersistenceManager persistenceManager, DevicePropertyDao devicePropertyDao, WorkScheduler workManagerAdapter, CacheFileManager cacheUtils) {
    return new DevicePropertiesScheduler(persistenceManager, devicePropertyDao, workManagerAdapter, cacheUtils);
  }
}
