package com.gallarix.di2;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import com.gallarix.dagger.internal.Factory;
import com.gallarix.dagger.internal.Preconditions;
import com.gallarix.http2.OkHttpClientWrapper;
import com.gallarix.root.SecurityChecker;

import javax.inject.Provider;

/**
 * Supplies the OkHttpClientWrapper that CoreModule builds from the plain OkHttp builder, the
 * SecurityChecker user agent and the interceptor. get() resolves all three Providers on every
 * call, so each wrapper is built on whatever builder the graph hands out at that moment. create
 * only wraps the constructor, and the static provideInsecureMtpClient holds the delegation and the
 * null check.
 */
public final class InsecureMtpClientFactory implements Factory<OkHttpClientWrapper> {
  private final CoreModule module;

  private final Provider<OkHttpClient.Builder> okHttpClientBuilderProvider;

  private final Provider<SecurityChecker> utilsProvider;

  private final Provider<Interceptor> interceptorProvider;

  public InsecureMtpClientFactory(CoreModule module,
      Provider<OkHttpClient.Builder> okHttpClientBuilderProvider, Provider<SecurityChecker> utilsProvider,
      Provider<Interceptor> interceptorProvider) {
    this.module = module;
    this.okHttpClientBuilderProvider = okHttpClientBuilderProvider;
    this.utilsProvider = utilsProvider;
    this.interceptorProvider = interceptorProvider;
  }

  @Override
  public OkHttpClientWrapper get() {
    // The providers are resolved in argument order, builder first, before the module is called.
    return provideInsecureMtpClient(module, okHttpClientBuilderProvider.get(), utilsProvider.get(), interceptorProvider.get());
  }

  public static InsecureMtpClientFactory create(CoreModule module,
      Provider<OkHttpClient.Builder> okHttpClientBuilderProvider, Provider<SecurityChecker> utilsProvider,
      Provider<Interceptor> interceptorProvider) {
    return new InsecureMtpClientFactory(module, okHttpClientBuilderProvider, utilsProvider, interceptorProvider);
  }

  public static OkHttpClientWrapper provideInsecureMtpClient(CoreModule instance, OkHttpClient.Builder okHttpClientBuilder, SecurityChecker utils, Interceptor interceptor) {
    // CoreModule.provideInsecureMtpClient catches its own exceptions and returns null, so a failed
    // construction reaches Preconditions.checkNotNull here as a null value.
    return Preconditions.checkNotNull(instance.provideInsecureMtpClient(okHttpClientBuilder, utils, interceptor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
