/*
 * Builds ConnectivityChangeHandler instances from seven providers for the injection graph. create
 * wraps the providers in a factory. get resolves every provider on each call and passes the
 * results to newInstance, which calls the constructor directly for callers that already hold the
 * dependencies. Each get call constructs a new handler, and each handler reads its own starting
 * connectivityType from NetworkUtils, so whether callers share one handler depends on how the
 * graph scopes this factory.
 */
package com.gallarix.network;

import android.net.ConnectivityManager;

import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.dagger.internal.Factory;
import com.gallarix.deviceproperties.DevicePropertiesScheduler;
import com.gallarix.events.DeviceEventSource;
import com.gallarix.network2.ConnectivityListener;
import com.gallarix.network2.MitmDetectorBase;
import com.gallarix.preferences.ConfigPersistenceManager;

import javax.inject.Provider;

/**
 * Holds providers rather than resolved objects, so no dependency is fetched until get is called.
 */
public final class ConnectivityChangeHandlerFactory implements Factory<ConnectivityChangeHandler> {
  private final Provider<ConfigPersistenceManager> persistenceManagerProvider;

  private final Provider<NetworkUtils> networkUtilsProvider;

  private final Provider<ConnectivityManager> connectivityManagerProvider;

  private final Provider<MitmDetectorBase> wifiMitmManagerProvider;

  private final Provider<DeviceEventSource> localServerServiceProvider;

  private final Provider<ConnectivityListener> realTimeReportUtilsProvider;

  private final Provider<DevicePropertiesScheduler> deviceInfoManagerProvider;

  public ConnectivityChangeHandlerFactory(
      Provider<ConfigPersistenceManager> persistenceManagerProvider,
      Provider<NetworkUtils> networkUtilsProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<MitmDetectorBase> wifiMitmManagerProvider,
      Provider<DeviceEventSource> localServerServiceProvider,
      Provider<ConnectivityListener> realTimeReportUtilsProvider,
      Provider<DevicePropertiesScheduler> deviceInfoManagerProvider) {
    this.persistenceManagerProvider = persistenceManagerProvider;
    this.networkUtilsProvider = networkUtilsProvider;
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.wifiMitmManagerProvider = wifiMitmManagerProvider;
    this.localServerServiceProvider = localServerServiceProvider;
    this.realTimeReportUtilsProvider = realTimeReportUtilsProvider;
    this.deviceInfoManagerProvider = deviceInfoManagerProvider;
  }

  @Override
  public ConnectivityChangeHandler get() {
    // Providers are resolved in constructor-parameter order. An exception from any of them
    // propagates, and no handler is created.
    return newInstance(persistenceManagerProvider.get(), networkUtilsProvider.get(), connectivityManagerProvider.get(), wifiMitmManagerProvider.get(), localServerServiceProvider.get(), realTimeReportUtilsProvider.get(), deviceInfoManagerProvider.get());
  }

  public static ConnectivityChangeHandlerFactory create(
      Provider<ConfigPersistenceManager> persistenceManagerProvider,
      Provider<NetworkUtils> networkUtilsProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<MitmDetectorBase> wifiMitmManagerProvider,
      Provider<DeviceEventSource> localServerServiceProvider,
      Provider<ConnectivityListener> realTimeReportUtilsProvider,
      Provider<DevicePropertiesScheduler> deviceInfoManagerProvider) {
    // Static entry point that only stores the providers; nothing is resolved here.
    return new ConnectivityChangeHandlerFactory(persistenceManagerProvider, networkUtilsProvider, connectivityManagerProvider, wifiMitmManagerProvider, localServerServiceProvider, realTimeReportUtilsProvider, deviceInfoManagerProvider);
  }

  public static ConnectivityChangeHandler newInstance(ConfigPersistenceManager persistenceManager,
      NetworkUtils networkUtils, ConnectivityManager connectivityManager,
      MitmDetectorBase wifiMitmManager, DeviceEventSource localServerService,
      ConnectivityListener realTimeReportUtils, DevicePropertiesScheduler deviceInfoManager) {
    // Bypasses the providers entirely. The handler constructor reads the current connectivity type
    // at once, so networkUtils must already be usable.
    return new ConnectivityChangeHandler(persistenceManager, networkUtils, connectivityManager, wifiMitmManager, localServerService, realTimeReportUtils, deviceInfoManager);
  }
}
