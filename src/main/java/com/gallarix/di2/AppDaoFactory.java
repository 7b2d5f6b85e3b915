/*
 * Supplies AppDao to the injection graph by having CoreModule read the DAO from an
 * AppDatabaseManager. get() resolves the manager from its Provider on every call and hands the
 * module and the manager to the static provideAppDao. Callers that already hold a manager can use
 * that static method directly.
 */
package com.gallarix.di2;

import com.gallarix.database.AppDao;
import com.gallarix.database2.AppDatabaseManager;
import com.gallarix.dagger.internal.Factory;
import com.gallarix.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppDaoFactory implements Factory<AppDao> {
  private final CoreModule module;

  private final Provider<AppDatabaseManager> databaseHandlerProvider;

  public AppDaoFactory(CoreModule module, Provider<AppDatabaseManager> databaseHandlerProvider) {
    this.module = module;
    this.databaseHandlerProvider = databaseHandlerProvider;
  }

  @Override
  public AppDao get() {
    return provideAppDao(module, databaseHandlerProvider.get());
  }

  public static AppDaoFactory create(CoreModule module,
      Provider<AppDatabaseManager> databaseHandlerProvider) {
    return new AppDaoFactory(module, databaseHandlerProvider);
  }

  public static AppDao provideAppDao(CoreModule instance, AppDatabaseManager databaseHandler) {
    // The module's result goes through Preconditions.checkNotNull, with a message giving the
    // non-@Nullable @Provides rule as the reason.
    return Preconditions.checkNotNull(instance.provideAppDao(databaseHandler), "Cannot return null from a non-@Nullable @Provides method");
  }
}
