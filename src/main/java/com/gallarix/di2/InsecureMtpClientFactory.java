package com.gallarix.di2;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.dagger.internal.Preconditions;
import com.gallarix.http2.OkHttpClientWrapper;
import com.gallarix.root.SecurityChecker;

import javax.inject.Provider;

/**
 * Dagger factory for OkHttpClientWrapper; every get() pulls a builder, SecurityChecker and
 * interceptor from their providers and delegates to CoreModule.
 */
public final class InsecureMtpClientFactory implements Factory<OkHttpClientWrapper> {
  private final CoreModule module;

  private final Provider<okhttp3.k.b> okHttpClientBuilderProvider;

  private final Provider<SecurityChecker> utilsProvider;

  private final Provider<okhttp3.j> interceptorProvider;

  public InsecureMtpClientFactory(CoreModule module,
      Provider<okhttp3.k.b> okHttpClientBuilderProvider, Provider<SecurityChecker> utilsProvider,
      Provider<okhttp3.j> interceptorProvider) {
    this.module = module;
    this.okHttpClientBuilderProvider = okHttpClientBuilderProvider;
    this.utilsProvider = utilsProvider;
    this.interceptorProvider = interceptorProvider;
  }

  @Override
  public OkHttpClientWrapper get() {
    return provideInsecureMtpClient(module, okHttpClientBuilderProvider.get(), utilsProvider.get(), interceptorProvider.get());
  }

  public static InsecureMtpClientFactory create(CoreModule module,
      Provider<okhttp3.k.b> okHttpClientBuilderProvider, Provider<SecurityChecker> utilsProvider,
      Provider<okhttp3.j> interceptorProvider) {
    return new InsecureMtpClientFactory(module, okHttpClientBuilderProvider, utilsProvider, interceptorProvider);
  }

  public static OkHttpClientWrapper provideInsecureMtpClient(CoreModule instance, okhttp3.k.b okHttpClientBuilder, SecurityChecker utils, okhttp3.j interceptor) {
    // CoreModule.provideInsecureMtpClient returns null when construction throws; that null is
    // rejected here, so the failure surfaces at injection time.
    return Preconditions.checkNotNull(instance.provideInsecureMtpClient(okHttpClientBuilder, utils, interceptor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
