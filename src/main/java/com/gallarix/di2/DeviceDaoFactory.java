/*
 * Supplies DeviceDao by having CoreModule read it from an AppDatabaseManager, which get() obtains
 * from its Provider on every call. The static provideDeviceDao holds the delegation and the null
 * check for callers that already have both arguments.
 */
package com.gallarix.di2;

import com.gallarix.database.DeviceDao;
import com.gallarix.database2.AppDatabaseManager;
import com.gallarix.dagger.internal.Factory;
import com.gallarix.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DeviceDaoFactory implements Factory<DeviceDao> {
  private final CoreModule module;

  private final Provider<AppDatabaseManager> databaseHandlerProvider;

  public DeviceDaoFactory(CoreModule module, Provider<AppDatabaseManager> databaseHandlerProvider) {
    this.module = module;
    this.databaseHandlerProvider = databaseHandlerProvider;
  }

  @Override
  public DeviceDao get() {
    return provideDeviceDao(module, databaseHandlerProvider.get());
  }

  public static DeviceDaoFactory create(CoreModule module,
      Provider<AppDatabaseManager> databaseHandlerProvider) {
    return new DeviceDaoFactory(module, databaseHandlerProvider);
  }

  public static DeviceDao provideDeviceDao(CoreModule instance, AppDatabaseManager databaseHandler) {
    // CoreModule.provideDeviceDao returns AppDatabaseManager.getDeviceDao unchanged, and that
    // result is passed through Preconditions.checkNotNull with the non-@Nullable message.
    return Preconditions.checkNotNull(instance.provideDeviceDao(databaseHandler), "Cannot return null from a non-@Nullable @Provides method");
  }
}
