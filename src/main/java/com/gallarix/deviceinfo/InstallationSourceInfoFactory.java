/*
 * Builds InstallationSourceInfo instances for injection. get() resolves the AppScanner provider on
 * each call and wraps it in a new collector. create only stores the provider, and newInstance
 * takes an AppScanner directly for callers that already have one.
 */
package com.gallarix.deviceinfo;

import com.gallarix.appscan.AppScanner;
import com.gallarix.dagger.internal.Factory;

import javax.inject.Provider;

public final class InstallationSourceInfoFactory implements Factory<InstallationSourceInfo> {
  private final Provider<AppScanner> appListRepositoryProvider;

  public InstallationSourceInfoFactory(Provider<AppScanner> appListRepositoryProvider) {
    this.appListRepositoryProvider = appListRepositoryProvider;
  }

  @Override
  public InstallationSourceInfo get() {
    return newInstance(appListRepositoryProvider.get());
  }

  public static InstallationSourceInfoFactory create(Provider<AppScanner> appListRepositoryProvider) {
    return new InstallationSourceInfoFactory(appListRepositoryProvider);
  }

  public static InstallationSourceInfo newInstance(AppScanner appListRepository) {
    return new InstallationSourceInfo(appListRepository);
  }
}
