/*
 * Supplies DevicePropertyDao from an AppDatabaseManager through CoreModule. get() resolves the
 * manager from its Provider each time and passes it with the module to the static
 * provideDevicePropertyDao.
 */
package com.gallarix.di2;

import com.gallarix.database.DevicePropertyDao;
import com.gallarix.database2.AppDatabaseManager;
import com.gallarix.dagger.internal.Factory;
import com.gallarix.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DevicePropertyDaoFactory implements Factory<DevicePropertyDao> {
  private final CoreModule module;

  private final Provider<AppDatabaseManager> databaseHandlerProvider;

  public DevicePropertyDaoFactory(CoreModule module, Provider<AppDatabaseManager> databaseHandlerProvider) {
    this.module = module;
    this.databaseHandlerProvider = databaseHandlerProvider;
  }

  @Override
  public DevicePropertyDao get() {
    return provideDevicePropertyDao(module, databaseHandlerProvider.get());
  }

  public static DevicePropertyDaoFactory create(CoreModule module,
      Provider<AppDatabaseManager> databaseHandlerProvider) {
    return new DevicePropertyDaoFactory(module, databaseHandlerProvider);
  }

  public static DevicePropertyDao provideDevicePropertyDao(CoreModule instance, AppDatabaseManager databaseHandler) {
    // The module simply returns AppDatabaseManager.getDevicePropertyDao. The result is then passed
    // through Preconditions.checkNotNull, whose message gives the non-@Nullable @Provides rule.
    return Preconditions.checkNotNull(instance.provideDevicePropertyDao(databaseHandler), "Cannot return null from a non-@Nullable @Provides method");
  }
}
