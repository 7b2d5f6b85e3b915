package com.gallarix.deviceinfo;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.root.LocaleInfo2;

import javax.inject.Provider;

/**
 * Each get() resolves the LocaleInfo2 provider and builds a new LocaleInfo. newInstance serves
 * callers that already hold the dependency.
 */
public final class LocaleInfoFactory implements Factory<LocaleInfo> {
  private final Provider<LocaleInfo2> localizationUtilsProvider;

  public LocaleInfoFactory(Provider<LocaleInfo2> localizationUtilsProvider) {
    this.localizationUtilsProvider = localizationUtilsProvider;
  }

  @Override
  public LocaleInfo get() {
    return newInstance(localizationUtilsProvider.get());
  }

  public static LocaleInfoFactory create(Provider<LocaleInfo2> localizationUtilsProvider) {
    return new LocaleInfoFactory(localizationUtilsProvider);
  }

  public static LocaleInfo newInstance(LocaleInfo2 localizationUtils) {
    return new LocaleInfo(localizationUtils);
  }
}
