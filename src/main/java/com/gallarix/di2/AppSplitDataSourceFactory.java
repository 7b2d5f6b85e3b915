/*
 * Supplies AppSplitDataSource by routing an AppDatabaseManager through CoreModule. get() fetches
 * the manager from its Provider and delegates to the static provideAppSplitDataSource. The static
 * method applies Preconditions.checkNotNull to whatever the module returns.
 */
package com.gallarix.di2;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.dagger.internal.Preconditions;
import com.gallarix.database2.AppDatabaseManager;
import com.gallarix.splits.AppSplitDataSource;

import javax.inject.Provider;

public final class AppSplitDataSourceFactory implements Factory<AppSplitDataSource> {
  private final CoreModule module;

  private final Provider<AppDatabaseManager> databaseHandlerProvider;

  public AppSplitDataSourceFactory(CoreModule module, Provider<AppDatabaseManager> databaseHandlerProvider) {
    this.module = module;
    this.databaseHandlerProvider = databaseHandlerProvider;
  }

  @Override
  public AppSplitDataSource get() {
    return provideAppSplitDataSource(module, databaseHandlerProvider.get());
  }

  public static AppSplitDataSourceFactory create(CoreModule module,
      Provider<AppDatabaseManager> databaseHandlerProvider) {
    return new AppSplitDataSourceFactory(module, databaseHandlerProvider);
  }

  /**
   * The module fills this type from AppDatabaseManager.getAppSplitDao, so the data source is the
   * same object that getter returns, and no wrapper is added.
   */
  public static AppSplitDataSource provideAppSplitDataSource(CoreModule instance, AppDatabaseManager databaseHandler) {
    return Preconditions.checkNotNull(instance.provideAppSplitDataSource(databaseHandler), "Cannot return null from a non-@Nullable @Provides method");
  }
}
