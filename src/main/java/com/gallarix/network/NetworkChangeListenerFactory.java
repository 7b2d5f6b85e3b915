/*
 * Supplies NetworkChangeListener instances for injection. create builds the factory from five
 * providers. get resolves all of them on each call and passes them to newInstance, which calls the
 * constructor. The listener picks its strategy from the API level, so below N the NetworkUtils,
 * ConnectivityManager and bulk detector values are still resolved here but the chosen listener
 * does not use them.
 */
package com.gallarix.network;

import android.content.Context;
import android.net.ConnectivityManager;

import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.dagger.internal.Factory;
import com.gallarix.root.SecurityChecker;

import javax.inject.Provider;

/**
 * The five providers match the listener constructor's parameters one to one.
 */
public final class NetworkChangeListenerFactory implements Factory<NetworkChangeListener> {
  private final Provider<Context> contextProvider;

  private final Provider<SecurityChecker> utilsProvider;

  private final Provider<NetworkUtils> networkUtilsProvider;

  private final Provider<ConnectivityManager> connectivityManagerProvider;

  private final Provider<NetworkChangeBulkDetector> networkChangeBulkDetectorProvider;

  public NetworkChangeListenerFactory(Provider<Context> contextProvider,
      Provider<SecurityChecker> utilsProvider, Provider<NetworkUtils> networkUtilsProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<NetworkChangeBulkDetector> networkChangeBulkDetectorProvider) {
    this.contextProvider = contextProvider;
    this.utilsProvider = utilsProvider;
    this.networkUtilsProvider = networkUtilsProvider;
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.networkChangeBulkDetectorProvider = networkChangeBulkDetectorProvider;
  }

  @Override
  public NetworkChangeListener get() {
    // Every provider is resolved on each call, including those the chosen strategy ignores, and
    // each call returns a new listener.
    return newInstance(contextProvider.get(), utilsProvider.get(), networkUtilsProvider.get(), connectivityManagerProvider.get(), networkChangeBulkDetectorProvider.get());
  }

  public static NetworkChangeListenerFactory create(Provider<Context> contextProvider,
      Provider<SecurityChecker> utilsProvider, Provider<NetworkUtils> networkUtilsProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<NetworkChangeBulkDetector> networkChangeBulkDetectorProvider) {
    // Only stores the providers; no dependency is resolved until get.
    return new NetworkChangeListenerFactory(contextProvider, utilsProvider, networkUtilsProvider, connectivityManagerProvider, networkChangeBulkDetectorProvider);
  }

  public static NetworkChangeListener newInstance(Context context, SecurityChecker utils,
      NetworkUtils networkUtils, ConnectivityManager connectivityManager,
      NetworkChangeBulkDetector networkChangeBulkDetector) {
    return new NetworkChangeListener(context, utils, networkUtils, connectivityManager, networkChangeBulkDetector);
  }
}
