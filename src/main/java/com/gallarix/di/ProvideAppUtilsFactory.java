/*
 * Builds ThreatRepository instances by taking a database manager and a JSON converter from their
 * providers and passing them to AppModule.provideAppUtils.
 */
package com.gallarix.di;

import com.gallarix.database2.AppDatabaseManager;
import com.gallarix.dagger.internal.Factory;
import com.gallarix.dagger.internal.Preconditions;
import com.gallarix.json.JsonConverter;
import com.gallarix.root.ThreatRepository;

import javax.inject.Provider;

public final class ProvideAppUtilsFactory implements Factory<ThreatRepository> {
  private final AppModule module;

  private final Provider<AppDatabaseManager> databaseManagerProvider;

  private final Provider<JsonConverter> gsonUtilsProvider;

  public ProvideAppUtilsFactory(
      AppModule module,
      Provider<AppDatabaseManager> databaseManagerProvider,
      Provider<JsonConverter> gsonUtilsProvider) {
    this.module = module;
    this.databaseManagerProvider = databaseManagerProvider;
    this.gsonUtilsProvider = gsonUtilsProvider;
  }

  /**
   * Resolves both providers on each call and caches nothing, so every get yields a repository
   * built by a fresh provideAppUtils call.
   */
  @Override
  public ThreatRepository get() {
    return proxyProvideAppUtils(module, databaseManagerProvider.get(), gsonUtilsProvider.get());
  }

  public static ProvideAppUtilsFactory create(
      AppModule module,
      Provider<AppDatabaseManager> databaseManagerProvider,
      Provider<JsonConverter> gsonUtilsProvider) {
    return new ProvideAppUtilsFactory(module, databaseManagerProvider, gsonUtilsProvider);
  }

  /**
   * Static path shared with get(); the module's result goes through checkNotNull with this message
   * instead of being returned unchecked.
   */
  public static ThreatRepository proxyProvideAppUtils(
      AppModule instance, AppDatabaseManager databaseManager, JsonConverter gsonUtils) {
    return Preconditions.checkNotNull(
        instance.provideAppUtils(databaseManager, gsonUtils), "Cannot return null from a non-@Nullable @Provides method");
  }
}
