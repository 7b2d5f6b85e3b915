/*
 * Builds AuthorizationGate instances from providers of the preferences and text cipher that its
 * constructor needs. get asks each provider for a value on every call and returns a new gate each
 * time. create only wraps the providers, and newInstance builds a gate from values already at
 * hand.
 */
package com.gallarix.settings;

import android.content.SharedPreferences;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.root.TextCipher;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class AuthorizationGateFactory implements Factory<AuthorizationGate> {
  private final Provider<SharedPreferences> timeoutPrefsProvider;

  private final Provider<TextCipher> cryptorProvider;

  public AuthorizationGateFactory(
      Provider<SharedPreferences> timeoutPrefsProvider, Provider<TextCipher> cryptorProvider) {
    this.timeoutPrefsProvider = timeoutPrefsProvider;
    this.cryptorProvider = cryptorProvider;
  }

  @Override
  public AuthorizationGate get() {
    return newInstance(timeoutPrefsProvider.get(), cryptorProvider.get());
  }

  public static AuthorizationGateFactory create(
      Provider<SharedPreferences> timeoutPrefsProvider, Provider<TextCipher> cryptorProvider) {
    return new AuthorizationGateFactory(timeoutPrefsProvider, cryptorProvider);
  }

  public static AuthorizationGate newInstance(SharedPreferences timeoutPrefs, TextCipher cryptor) {
    return new AuthorizationGate(timeoutPrefs, cryptor);
  }
}
