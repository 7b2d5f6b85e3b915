/*
 * Supplies AppMetaDataModelDao by asking CoreModule to take it from an AppDatabaseManager. Each
 * get() looks up the manager through the Provider, so whether two calls see the same manager
 * depends on how that Provider is bound. The static provideAppMetaDataModelDao holds the actual
 * delegation for callers that skip the factory instance.
 */
package com.gallarix.di2;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.dagger.internal.Preconditions;
import com.gallarix.database2.AppDatabaseManager;
import com.gallarix.splits.AppMetaDataModelDao;

import javax.inject.Provider;

public final class AppMetaDataModelDaoFactory implements Factory<AppMetaDataModelDao> {
  private final CoreModule module;

  private final Provider<AppDatabaseManager> databaseHandlerProvider;

  public AppMetaDataModelDaoFactory(CoreModule module, Provider<AppDatabaseManager> databaseHandlerProvider) {
    this.module = module;
    this.databaseHandlerProvider = databaseHandlerProvider;
  }

  @Override
  public AppMetaDataModelDao get() {
    return provideAppMetaDataModelDao(module, databaseHandlerProvider.get());
  }

  public static AppMetaDataModelDaoFactory create(CoreModule module,
      Provider<AppDatabaseManager> databaseHandlerProvider) {
    return new AppMetaDataModelDaoFactory(module, databaseHandlerProvider);
  }

  public static AppMetaDataModelDao provideAppMetaDataModelDao(CoreModule instance, AppDatabaseManager databaseHandler) {
    // The DAO comes from AppDatabaseManager.getAppMetaDataModelDao via the module and is passed
    // through Preconditions.checkNotNull with the non-@Nullable message.
    return Preconditions.checkNotNull(instance.provideAppMetaDataModelDao(databaseHandler), "Cannot return null from a non-@Nullable @Provides method");
  }
}
