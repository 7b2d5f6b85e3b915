/*
 * Supplies a PinnedHttpClient that CoreModule.provideMtpClient builds from an OkHttp Builder,
 * NetworkUtils, a SecurityChecker and an Interceptor. create() only stores the module and the four
 * providers. Each get() draws one value from each provider, left to right in the order just
 * listed, and passes them to the static provideNetworkService, which returns the module's client
 * only after a non-null check. Nothing is cached, so every get() repeats each provider lookup and
 * the module call.
 */
package com.gallarix.di2;

import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.dagger.internal.Factory;
import com.gallarix.dagger.internal.Preconditions;
import com.gallarix.http2.PinnedHttpClient;
import com.gallarix.root.SecurityChecker;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient.Builder;

public final class NetworkServiceFactory implements Factory<PinnedHttpClient> {
  private final CoreModule module;

  private final Provider<Builder> builderProvider;

  private final Provider<NetworkUtils> networkUtilsProvider;

  private final Provider<SecurityChecker> utilsProvider;

  private final Provider<Interceptor> interceptorProvider;

  public NetworkServiceFactory(
      CoreModule module,
      Provider<Builder> builderProvider,
      Provider<NetworkUtils> networkUtilsProvider,
      Provider<SecurityChecker> utilsProvider,
      Provider<Interceptor> interceptorProvider) {
    this.module = module;
    this.builderProvider = builderProvider;
    this.networkUtilsProvider = networkUtilsProvider;
    this.utilsProvider = utilsProvider;
    this.interceptorProvider = interceptorProvider;
  }

  @Override
  public PinnedHttpClient get() {
    return provideNetworkService(
        module,
        builderProvider.get(),
        networkUtilsProvider.get(),
        utilsProvider.get(),
        interceptorProvider.get());
  }

  public static NetworkServiceFactory create(
      CoreModule module,
      Provider<Builder> builderProvider,
      Provider<NetworkUtils> networkUtilsProvider,
      Provider<SecurityChecker> utilsProvider,
      Provider<Interceptor> interceptorProvider) {
    return new NetworkServiceFactory(
        module, builderProvider, networkUtilsProvider, utilsProvider, interceptorProvider);
  }

  /**
   * A caller that already holds the four values can use this without a factory instance. A null
   * from provideMtpClient stops the call here with the message below, so it never reaches an
   * injection site.
   */
  public static PinnedHttpClient provideNetworkService(
      CoreModule instance,
      Builder builder,
      NetworkUtils networkUtils,
      SecurityChecker utils,
      Interceptor interceptor) {
    return Preconditions.checkNotNull(
        instance.provideMtpClient(builder, networkUtils, utils, interceptor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
