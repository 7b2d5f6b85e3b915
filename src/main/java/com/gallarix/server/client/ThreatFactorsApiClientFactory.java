/*
 * Builds ThreatFactorsApiClient objects from three providers. get asks each for a value on every
 * call and passes them to newInstance, so whether the method util, tracker or Gson builder is
 * shared is set by the providers.
 */
package com.gallarix.server.client;

import com.gallarix.core.common.utils.ITrackerUtils;
import com.gallarix.dagger.internal.Factory;
import com.gallarix.gsonconfig.PolicyGsonBuilder;

import javax.inject.Provider;

public final class ThreatFactorsApiClientFactory implements Factory<ThreatFactorsApiClient> {
  private final Provider<ClientApiMethodUtil> clientApiMethodUtilProvider;

  private final Provider<ITrackerUtils> trackerUtilsProvider;

  private final Provider<PolicyGsonBuilder> gsonUtilsProvider;

  /**
   * Stores the providers only; nothing is resolved until get.
   */
  public ThreatFactorsApiClientFactory(
      Provider<ClientApiMethodUtil> clientApiMethodUtilProvider,
      Provider<ITrackerUtils> trackerUtilsProvider,
      Provider<PolicyGsonBuilder> gsonUtilsProvider) {
    this.clientApiMethodUtilProvider = clientApiMethodUtilProvider;
    this.trackerUtilsProvider = trackerUtilsProvider;
    this.gsonUtilsProvider = gsonUtilsProvider;
  }

  @Override
  public ThreatFactorsApiClient get() {
    return newInstance(
        clientApiMethodUtilProvider.get(), trackerUtilsProvider.get(), gsonUtilsProvider.get());
  }

  /**
   * Static counterpart of the constructor, taking the same three providers.
   */
  public static ThreatFactorsApiClientFactory create(
      Provider<ClientApiMethodUtil> clientApiMethodUtilProvider,
      Provider<ITrackerUtils> trackerUtilsProvider,
      Provider<PolicyGsonBuilder> gsonUtilsProvider) {
    return new ThreatFactorsApiClientFactory(
        clientApiMethodUtilProvider, trackerUtilsProvider, gsonUtilsProvider);
  }

  /**
   * Public route to the package-private constructor; argument order is method util, tracker, Gson
   * builder.
   */
  public static ThreatFactorsApiClient newInstance(
      ClientApiMethodUtil clientApiMethodUtil,
      ITrackerUtils trackerUtils,
      PolicyGsonBuilder gsonUtils) {
    return new ThreatFactorsApiClient(clientApiMethodUtil, trackerUtils, gsonUtils);
  }
}
