/*
 * Builds SdkConfig instances from providers of the Android context, preferences and text cipher
 * that the constructor needs. get draws a value from each provider on every call and returns a new
 * SdkConfig each time. create only wraps the three providers, and newInstance builds directly from
 * values already at hand.
 */
package com.gallarix.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.root.TextCipher;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class SdkConfigFactory implements Factory<SdkConfig> {
  private final Provider<Context> ctxProvider;

  private final Provider<SharedPreferences> pProvider;

  private final Provider<TextCipher> cryptorProvider;

  public SdkConfigFactory(
      Provider<Context> ctxProvider,
      Provider<SharedPreferences> pProvider,
      Provider<TextCipher> cryptorProvider) {
    this.ctxProvider = ctxProvider;
    this.pProvider = pProvider;
    this.cryptorProvider = cryptorProvider;
  }

  @Override
  public SdkConfig get() {
    return newInstance(ctxProvider.get(), pProvider.get(), cryptorProvider.get());
  }

  public static SdkConfigFactory create(
      Provider<Context> ctxProvider,
      Provider<SharedPreferences> pProvider,
      Provider<TextCipher> cryptorProvider) {
    return new SdkConfigFactory(ctxProvider, pProvider, cryptorProvider);
  }

  public static SdkConfig newInstance(Context ctx, SharedPreferences p, TextCipher cryptor) {
    return new SdkConfig(ctx, p, cryptor);
  }
}
