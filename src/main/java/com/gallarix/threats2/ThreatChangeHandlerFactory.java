/*
 * Builds ThreatChangeHandler objects for the injection framework from seven providers, one for
 * each constructor argument. The static create method wraps the providers in a factory. Each call
 * to get resolves every provider at that moment and passes the results to newInstance, which calls
 * the constructor directly. Each get therefore builds a new handler, and whether its dependencies
 * are shared depends on how the providers themselves were bound.
 */
package com.gallarix.threats2;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.database.DevicePropertyDao;
import com.gallarix.root.PackageInspector;
import com.gallarix.root.SecurityChecker;
import com.gallarix.sdk.callbacks.AppProtectBroadcastDispatcher;
import com.gallarix.settings.SdkConfig;
import com.gallarix.threats.ThreatReporter;

import javax.inject.Provider;

public final class ThreatChangeHandlerFactory implements Factory<ThreatChangeHandler> {
  private final Provider<ThreatRepository> malwareDetectionProvider;

  private final Provider<DevicePropertyDao> devicePropertyModelDaoProvider;

  private final Provider<PackageInspector> appUtilsProvider;

  private final Provider<SecurityChecker> utilsProvider;

  private final Provider<SdkConfig> sdkPersistenceManagerProvider;

  private final Provider<AppProtectBroadcastDispatcher> appProtectBroadcastDispatcherProvider;

  private final Provider<ThreatReporter> uploadDetectedThreatsApiProvider;

  /**
   * The providers are only stored here, so no dependency is created until get is called.
   */
  public ThreatChangeHandlerFactory(Provider<ThreatRepository> malwareDetectionProvider,
      Provider<DevicePropertyDao> devicePropertyModelDaoProvider,
      Provider<PackageInspector> appUtilsProvider, Provider<SecurityChecker> utilsProvider,
      Provider<SdkConfig> sdkPersistenceManagerProvider,
      Provider<AppProtectBroadcastDispatcher> appProtectBroadcastDispatcherProvider,
      Provider<ThreatReporter> uploadDetectedThreatsApiProvider) {
    this.malwareDetectionProvider = malwareDetectionProvider;
    this.devicePropertyModelDaoProvider = devicePropertyModelDaoProvider;
    this.appUtilsProvider = appUtilsProvider;
    this.utilsProvider = utilsProvider;
    this.sdkPersistenceManagerProvider = sdkPersistenceManagerProvider;
    this.appProtectBroadcastDispatcherProvider = appProtectBroadcastDispatcherProvider;
    this.uploadDetectedThreatsApiProvider = uploadDetectedThreatsApiProvider;
  }

  @Override
  public ThreatChangeHandler get() {
    // The argument order must match newInstance and the handler constructor. All seven types are
    // distinct, so a misordered argument fails to compile rather than wiring the wrong object.
    return newInstance(malwareDetectionProvider.get(), devicePropertyModelDaoProvider.get(), appUtilsProvider.get(), utilsProvider.get(), sdkPersistenceManagerProvider.get(), appProtectBroadcastDispatcherProvider.get(), uploadDetectedThreatsApiProvider.get());
  }

  /**
   * Equivalent to calling the constructor, so generated code can build the factory without using
   * new.
   */
  public static ThreatChangeHandlerFactory create(
      Provider<ThreatRepository> malwareDetectionProvider,
      Provider<DevicePropertyDao> devicePropertyModelDaoProvider,
      Provider<PackageInspector> appUtilsProvider, Provider<SecurityChecker> utilsProvider,
      Provider<SdkConfig> sdkPersistenceManagerProvider,
      Provider<AppProtectBroadcastDispatcher> appProtectBroadcastDispatcherProvider,
      Provider<ThreatReporter> uploadDetectedThreatsApiProvider) {
    return new ThreatChangeHandlerFactory(malwareDetectionProvider, devicePropertyModelDaoProvider, appUtilsProvider, utilsProvider, sdkPersistenceManagerProvider, appProtectBroadcastDispatcherProvider, uploadDetectedThreatsApiProvider);
  }

  /**
   * Lets a caller that already holds the dependencies build a handler without providers. It passes
   * the arguments straight through in constructor order.
   */
  public static ThreatChangeHandler newInstance(ThreatRepository malwareDetection,
      DevicePropertyDao devicePropertyModelDao, PackageInspector appUtils,
      SecurityChecker utils,
      SdkConfig sdkPersistenceManager,
      AppProtectBroadcastDispatcher appProtectBroadcastDispatcher,
      ThreatReporter uploadDetectedThreatsApi) {
    return new ThreatChangeHandler(malwareDetection, devicePropertyModelDao, appUtils, utils, sdkPersistenceManager, appProtectBroadcastDispatcher, uploadDetectedThreatsApi);
  }
}
