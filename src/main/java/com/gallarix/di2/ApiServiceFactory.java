/*
 * Supplies an InsecureHttpClient to the injection graph by handing an OkHttp Builder, a
 * SecurityChecker and an Interceptor to CoreModule.provideInsecureHttpClient. A component gets the
 * factory through create(), which only stores the module and the three providers. Each get() pulls
 * one value from each provider and passes them, with the stored module, to the static
 * provideApiService, which checks the module's result for null before returning it. The same
 * module instance serves every get() call for the life of the factory.
 */
package com.gallarix.di2;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.dagger.internal.Preconditions;
import com.gallarix.http2.InsecureHttpClient;
import com.gallarix.root.SecurityChecker;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient.Builder;

public final class ApiServiceFactory implements Factory<InsecureHttpClient> {
  private final CoreModule module;

  private final Provider<Builder> okHttpClientBuilderProvider;

  private final Provider<SecurityChecker> utilsProvider;

  private final Provider<Interceptor> interceptorProvider;

  public ApiServiceFactory(
      CoreModule module,
      Provider<Builder> okHttpClientBuilderProvider,
      Provider<SecurityChecker> utilsProvider,
      Provider<Interceptor> interceptorProvider) {
    this.module = module;
    this.okHttpClientBuilderProvider = okHttpClientBuilderProvider;
    this.utilsProvider = utilsProvider;
    this.interceptorProvider = interceptorProvider;
  }

  @Override
  public InsecureHttpClient get() {
    // Java evaluates the arguments left to right, so the builder provider is asked first and the
    // interceptor provider last. Nothing is cached here, so each call repeats all three lookups
    // and the module call.
    return provideApiService(
        module,
        okHttpClientBuilderProvider.get(),
        utilsProvider.get(),
        interceptorProvider.get());
  }

  public static ApiServiceFactory create(
      CoreModule module,
      Provider<Builder> okHttpClientBuilderProvider,
      Provider<SecurityChecker> utilsProvider,
      Provider<Interceptor> interceptorProvider) {
    return new ApiServiceFactory(
        module, okHttpClientBuilderProvider, utilsProvider, interceptorProvider);
  }

  /**
   * Static so a component can call the module without a factory instance. If
   * provideInsecureHttpClient returns null, the check fails here with the message below, so no
   * injection site ever receives null.
   */
  public static InsecureHttpClient provideApiService(
      CoreModule instance,
      Builder okHttpClientBuilder,
      SecurityChecker utils,
      Interceptor interceptor) {
    return Preconditions.checkNotNull(
        instance.provideInsecureHttpClient(okHttpClientBuilder, utils, interceptor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
