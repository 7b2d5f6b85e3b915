/*
 * Supplies NetworkChangeBulkDetector instances for injection; each get resolves the
 * ConnectivityChangeHandler provider and constructs a new detector through newInstance.
 */
package com.gallarix.network;

import com.gallarix.dagger.internal.Factory;

import javax.inject.Provider;

public final class NetworkChangeBulkDetectorFactory implements Factory<NetworkChangeBulkDetector> {
  private final Provider<ConnectivityChangeHandler> connectivityChangeHandlerProvider;

  public NetworkChangeBulkDetectorFactory(
      Provider<ConnectivityChangeHandler> connectivityChangeHandlerProvider) {
    this.connectivityChangeHandlerProvider = connectivityChangeHandlerProvider;
  }

  @Override
  public NetworkChangeBulkDetector get() {
    // Each call yields a separate detector with its own pending count and main-looper Handler, so
    // debouncing covers only events sent to the same instance.
    return newInstance(connectivityChangeHandlerProvider.get());
  }

  public static NetworkChangeBulkDetectorFactory create(
      Provider<ConnectivityChangeHandler> connectivityChangeHandlerProvider) {
    return new NetworkChangeBulkDetectorFactory(connectivityChangeHandlerProvider);
  }

  public static NetworkChangeBulkDetector newInstance(
      ConnectivityChangeHandler connectivityChangeHandler) {
    return new NetworkChangeBulkDetector(connectivityChangeHandler);
  }
}
