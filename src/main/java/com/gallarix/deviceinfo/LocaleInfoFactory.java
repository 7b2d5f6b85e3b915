package com.gallarix.deviceinfo;

import com.gallarix.dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each get() resolves the root LocaleInfo provider and builds a new LocaleInfo. newInstance serves
 * callers that already hold the dependency.
 */
public final class LocaleInfoFactory implements Factory<LocaleInfo> {
  private final Provider<com.gallarix.root.LocaleInfo> localizationUtilsProvider;

  public LocaleInfoFactory(Provider<com.gallarix.root.LocaleInfo> localizationUtilsProvider) {
    this.localizationUtilsProvider = localizationUtilsProvider;
  }

  @Override
  public LocaleInfo get() {
    return newInstance(localizationUtilsProvider.get());
  }

  public static LocaleInfoFactory create(Provider<com.gallarix.root.LocaleInfo> localizationUtilsProvider) {
    return new LocaleInfoFactory(localizationUtilsProvider);
  }

  public static LocaleInfo newInstance(com.gallarix.root.LocaleInfo localizationUtils) {
    return new LocaleInfo(localizationUtils);
  }
}
