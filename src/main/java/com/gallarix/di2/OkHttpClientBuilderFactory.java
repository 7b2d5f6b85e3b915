/*
 * Supplies an OkHttp Builder that CoreModule.provideClientBuilder derives from an OkHttpClient
 * taken from okHttpClientProvider. Each get() fetches that client again and passes it to the
 * static provideOkHttpClientBuilder, whose non-null check stops a null module result here.
 * create() only stores the module and the provider.
 */
package com.gallarix.di2;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.OkHttpClient.Builder;

public final class OkHttpClientBuilderFactory implements Factory<Builder> {
  private final CoreModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public OkHttpClientBuilderFactory(
      CoreModule module, Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Builder get() {
    return provideOkHttpClientBuilder(module, okHttpClientProvider.get());
  }

  public static OkHttpClientBuilderFactory create(
      CoreModule module, Provider<OkHttpClient> okHttpClientProvider) {
    return new OkHttpClientBuilderFactory(module, okHttpClientProvider);
  }

  public static Builder provideOkHttpClientBuilder(
      CoreModule instance, OkHttpClient okHttpClient) {
    return Preconditions.checkNotNull(
        instance.provideClientBuilder(okHttpClient),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
