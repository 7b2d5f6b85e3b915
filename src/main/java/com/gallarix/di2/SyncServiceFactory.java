/*
 * Supplies a PinnedHttpClient through CoreModule.provideMtpClientWithUploadTimeout, which, unlike
 * the path in NetworkServiceFactory, also receives a ConfigPersistenceManager. create() only
 * stores the module and the five providers. Each get() pulls one value from each provider and
 * forwards them to the static provideSyncService, which returns the module's client after a
 * non-null check. The module instance is fixed when the factory is built and is reused by every
 * get().
 */
package com.gallarix.di2;

import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.dagger.internal.Factory;
import com.gallarix.dagger.internal.Preconditions;
import com.gallarix.http2.PinnedHttpClient;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.root.SecurityChecker;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient.Builder;

public final class SyncServiceFactory implements Factory<PinnedHttpClient> {
  private final CoreModule module;

  private final Provider<Builder> builderProvider;

  private final Provider<ConfigPersistenceManager> persistenceProvider;

  private final Provider<NetworkUtils> networkUtilsProvider;

  private final Provider<SecurityChecker> utilsProvider;

  private final Provider<Interceptor> interceptorProvider;

  public SyncServiceFactory(
      CoreModule module,
      Provider<Builder> builderProvider,
      Provider<ConfigPersistenceManager> persistenceProvider,
      Provider<NetworkUtils> networkUtilsProvider,
      Provider<SecurityChecker> utilsProvider,
      Provider<Interceptor> interceptorProvider) {
    this.module = module;
    this.builderProvider = builderProvider;
    this.persistenceProvider = persistenceProvider;
    this.networkUtilsProvider = networkUtilsProvider;
    this.utilsProvider = utilsProvider;
    this.interceptorProvider = interceptorProvider;
  }

  @Override
  public PinnedHttpClient get() {
    // The provider lookups run left to right: builder, persistence, network utilities, checker,
    // interceptor. Nothing is memoised, so each get() repeats every lookup and the module call,
    // and whether any value is shared depends on how those providers are scoped.
    return provideSyncService(
        module,
        builderProvider.get(),
        persistenceProvider.get(),
        networkUtilsProvider.get(),
        utilsProvider.get(),
        interceptorProvider.get());
  }

  public static SyncServiceFactory create(
      CoreModule module,
      Provider<Builder> builderProvider,
      Provider<ConfigPersistenceManager> persistenceProvider,
      Provider<NetworkUtils> networkUtilsProvider,
      Provider<SecurityChecker> utilsProvider,
      Provider<Interceptor> interceptorProvider) {
    return new SyncServiceFactory(
        module,
        builderProvider,
        persistenceProvider,
        networkUtilsProvider,
        utilsProvider,
        interceptorProvider);
  }

  /**
   * This can be called without a factory instance. A null from the module method stops here with
   * the message below, so it never reaches an injection site.
   */
  public static PinnedHttpClient provideSyncService(
      CoreModule instance,
      Builder builder,
      ConfigPersistenceManager persistence,
      NetworkUtils networkUtils,
      SecurityChecker utils,
      Interceptor interceptor) {
    return Preconditions.checkNotNull(
        instance.provideMtpClientWithUploadTimeout(builder, persistence, networkUtils, utils, interceptor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
