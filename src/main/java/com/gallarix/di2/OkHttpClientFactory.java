/*
 * Supplies the base OkHttpClient from CoreModule.provideOkHttpClient, which takes no inputs, so
 * the factory holds only the module. get() delegates to the static provideOkHttpClient, which
 * rejects a null result with the shared message, and create() just wraps the module.
 */
package com.gallarix.di2;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class OkHttpClientFactory implements Factory<OkHttpClient> {
  private final CoreModule module;

  public OkHttpClientFactory(CoreModule module) {
    this.module = module;
  }

  public static OkHttpClient provideOkHttpClient(CoreModule instance) {
    return Preconditions.checkNotNull(
        instance.provideOkHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient(module);
  }

  public static OkHttpClientFactory create(CoreModule module) {
    return new OkHttpClientFactory(module);
  }
}
