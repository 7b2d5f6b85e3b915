/*
 * Supplies an OkHttp Builder that CoreModule.provideTlsRestrictedBuilder derives from another
 * Builder taken from builderProvider. Each get() fetches that input builder and passes it to the
 * static provideConfiguredOkHttpClientBuilder, which fails with the shared message if the module
 * returns null. create() only wraps the module and the provider, so no work happens until get().
 */
package com.gallarix.di2;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient.Builder;

public final class ConfiguredOkHttpClientBuilderFactory implements Factory<Builder> {
  private final CoreModule module;

  private final Provider<Builder> builderProvider;

  public ConfiguredOkHttpClientBuilderFactory(
      CoreModule module, Provider<Builder> builderProvider) {
    this.module = module;
    this.builderProvider = builderProvider;
  }

  @Override
  public Builder get() {
    return provideConfiguredOkHttpClientBuilder(module, builderProvider.get());
  }

  public static ConfiguredOkHttpClientBuilderFactory create(
      CoreModule module, Provider<Builder> builderProvider) {
    return new ConfiguredOkHttpClientBuilderFactory(module, builderProvider);
  }

  public static Builder provideConfiguredOkHttpClientBuilder(
      CoreModule instance, Builder builder) {
    return Preconditions.checkNotNull(
        instance.provideTlsRestrictedBuilder(builder),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
