/*
 * Builds AppSetupTimesInfo instances for injection. Each get() resolves the PackageInspector
 * provider again and wraps the result in a new collector, while newInstance serves callers that
 * already hold a PackageInspector.
 */
package com.gallarix.deviceinfo;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.root.PackageInspector;

import javax.inject.Provider;

public final class AppSetupTimesInfoFactory implements Factory<AppSetupTimesInfo> {
  private final Provider<PackageInspector> appUtilsProvider;

  public AppSetupTimesInfoFactory(Provider<PackageInspector> appUtilsProvider) {
    this.appUtilsProvider = appUtilsProvider;
  }

  @Override
  public AppSetupTimesInfo get() {
    return newInstance(appUtilsProvider.get());
  }

  /**
   * Only stores the provider; nothing is resolved until get() is called.
   */
  public static AppSetupTimesInfoFactory create(Provider<PackageInspector> appUtilsProvider) {
    return new AppSetupTimesInfoFactory(appUtilsProvider);
  }

  public static AppSetupTimesInfo newInstance(PackageInspector appUtils) {
    return new AppSetupTimesInfo(appUtils);
  }
}
