/*
 * Builds IndicatorCollector instances from six injected providers. get() asks each provider for a
 * value on every call and hands them, in constructor order, to newInstance. newInstance is how
 * code outside the package reaches the package-private constructor. create() is a static wrapper
 * around this class's constructor. Whether collectors are shared or new on each call depends
 * entirely on the providers.
 */
package com.gallarix.indicator;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.deviceinfo.AppSetupTimesInfo;
import com.gallarix.deviceinfo.DevicePropertiesInfo;
import com.gallarix.deviceinfo.InstallationPathInfo;
import com.gallarix.deviceinfo.InstallationSourceInfo;
import com.gallarix.deviceinfo.LocaleInfo;
import com.gallarix.root.SecurityChecker;

import javax.inject.Provider;

public final class IndicatorCollectorFactory implements Factory<IndicatorCollector> {
  private final Provider<SecurityChecker> utilsProvider;
  private final Provider<AppSetupTimesInfo> appSetupTimesIndicatorGeneratorProvider;
  private final Provider<InstallationPathInfo> installationPathIndicatorGeneratorProvider;
  private final Provider<InstallationSourceInfo> installationSourceIndicatorGeneratorProvider;
  private final Provider<LocaleInfo> deviceLocaleIndicatorGeneratorProvider;
  private final Provider<DevicePropertiesInfo> devicePropertiesIndicatorGeneratorProvider;

  public IndicatorCollectorFactory(Provider<SecurityChecker> utilsProvider,
      Provider<AppSetupTimesInfo> appSetupTimesIndicatorGeneratorProvider,
      Provider<InstallationPathInfo> installationPathIndicatorGeneratorProvider,
      Provider<InstallationSourceInfo> installationSourceIndicatorGeneratorProvider,
      Provider<LocaleInfo> deviceLocaleIndicatorGeneratorProvider,
      Provider<DevicePropertiesInfo> devicePropertiesIndicatorGeneratorProvider) {
    this.utilsProvider = utilsProvider;
    this.appSetupTimesIndicatorGeneratorProvider = appSetupTimesIndicatorGeneratorProvider;
    this.installationPathIndicatorGeneratorProvider = installationPathIndicatorGeneratorProvider;
    this.installationSourceIndicatorGeneratorProvider = installationSourceIndicatorGeneratorProvider;
    this.deviceLocaleIndicatorGeneratorProvider = deviceLocaleIndicatorGeneratorProvider;
    this.devicePropertiesIndicatorGeneratorProvider = devicePropertiesIndicatorGeneratorProvider;
  }

  @Override
  public IndicatorCollector get() {
    // Each provider's get() runs once per call, left to right. All six parameter types differ, so
    // a wrong argument order fails to compile instead of wiring the wrong collector.
    return newInstance(utilsProvider.get(), appSetupTimesIndicatorGeneratorProvider.get(), installationPathIndicatorGeneratorProvider.get(), installationSourceIndicatorGeneratorProvider.get(), deviceLocaleIndicatorGeneratorProvider.get(), devicePropertiesIndicatorGeneratorProvider.get());
  }

  /**
   * Returns a new factory on each call; nothing is cached.
   */
  public static IndicatorCollectorFactory create(Provider<SecurityChecker> utilsProvider,
      Provider<AppSetupTimesInfo> appSetupTimesIndicatorGeneratorProvider,
      Provider<InstallationPathInfo> installationPathIndicatorGeneratorProvider,
      Provider<InstallationSourceInfo> installationSourceIndicatorGeneratorProvider,
      Provider<LocaleInfo> deviceLocaleIndicatorGeneratorProvider,
      Provider<DevicePropertiesInfo> devicePropertiesIndicatorGeneratorProvider) {
    return new IndicatorCollectorFactory(utilsProvider, appSetupTimesIndicatorGeneratorProvider, installationPathIndicatorGeneratorProvider, installationSourceIndicatorGeneratorProvider, deviceLocaleIndicatorGeneratorProvider, devicePropertiesIndicatorGeneratorProvider);
  }

  /**
   * Lets code that already holds the six dependencies build a collector without providers.
   */
  public static IndicatorCollector newInstance(SecurityChecker utils,
      AppSetupTimesInfo appSetupTimesIndicatorGenerator,
      InstallationPathInfo installationPathIndicatorGenerator,
      InstallationSourceInfo installationSourceIndicatorGenerator,
      LocaleInfo deviceLocaleIndicatorGenerator,
      DevicePropertiesInfo devicePropertiesIndicatorGenerator) {
    return new IndicatorCollector(utils, appSetupTimesIndicatorGenerator, installationPathIndicatorGenerator, installationSourceIndicatorGenerator, deviceLocaleIndicatorGenerator, devicePropertiesIndicatorGenerator);
  }
}
