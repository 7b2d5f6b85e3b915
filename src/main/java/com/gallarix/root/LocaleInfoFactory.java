/*
 * Supplies LocaleInfo instances for injection: get() takes a Context from the provider and builds
 * a new object on every call, and the static methods build the factory or a LocaleInfo directly.
 */
package com.gallarix.root;

import android.content.Context;

import com.gallarix.dagger.internal.Factory;

import javax.inject.Provider;

public final class LocaleInfoFactory implements Factory<LocaleInfo> {
  private final Provider<Context> contextProvider;

  public LocaleInfoFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LocaleInfo get() {
    return newInstance(contextProvider.get());
  }

  public static LocaleInfoFactory create(Provider<Context> contextProvider) {
    return new LocaleInfoFactory(contextProvider);
  }

  public static LocaleInfo newInstance(Context context) {
    return new LocaleInfo(context);
  }
}
