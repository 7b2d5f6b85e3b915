/*
 * Builds PolicyApiClient objects from four providers, one per constructor argument. get resolves
 * each provider afresh on every call, so any sharing of the method util, Gson builder, secrets or
 * Context comes from the providers.
 */
package com.gallarix.server.client;

import android.content.Context;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.gsonconfig.PolicyGsonBuilder;
import com.gallarix.odd.OddSecrets;

import javax.inject.Provider;

/**
 * Holds no built instance, so each get yields a new PolicyApiClient.
 */
public final class PolicyApiClientFactory implements Factory<PolicyApiClient> {
  private final Provider<ClientApiMethodUtil> clientApiMethodUtilProvider;

  private final Provider<PolicyGsonBuilder> gsonUtilsProvider;

  private final Provider<OddSecrets> oddSecretsApiProvider;

  private final Provider<Context> contextProvider;

  /**
   * Only stores providers; none is called until get.
   */
  public PolicyApiClientFactory(
      Provider<ClientApiMethodUtil> clientApiMethodUtilProvider,
      Provider<PolicyGsonBuilder> gsonUtilsProvider,
      Provider<OddSecrets> oddSecretsApiProvider,
      Provider<Context> contextProvider) {
    this.clientApiMethodUtilProvider = clientApiMethodUtilProvider;
    this.gsonUtilsProvider = gsonUtilsProvider;
    this.oddSecretsApiProvider = oddSecretsApiProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public PolicyApiClient get() {
    return newInstance(
        clientApiMethodUtilProvider.get(),
        gsonUtilsProvider.get(),
        oddSecretsApiProvider.get(),
        contextProvider.get());
  }

  /**
   * Static counterpart of the constructor, taking the same providers.
   */
  public static PolicyApiClientFactory create(
      Provider<ClientApiMethodUtil> clientApiMethodUtilProvider,
      Provider<PolicyGsonBuilder> gsonUtilsProvider,
      Provider<OddSecrets> oddSecretsApiProvider,
      Provider<Context> contextProvider) {
    return new PolicyApiClientFactory(
        clientApiMethodUtilProvider, gsonUtilsProvider, oddSecretsApiProvider, contextProvider);
  }

  /**
   * Public route to PolicyApiClient's package-private constructor; argument order is method util,
   * Gson builder, secrets, Context, matching get.
   */
  public static PolicyApiClient newInstance(
      ClientApiMethodUtil clientApiMethodUtil,
      PolicyGsonBuilder gsonUtils,
      OddSecrets oddSecretsApi,
      Context context) {
    return new PolicyApiClient(clientApiMethodUtil, gsonUtils, oddSecretsApi, context);
  }
}
