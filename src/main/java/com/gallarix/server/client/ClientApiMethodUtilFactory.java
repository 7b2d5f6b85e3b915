/*
 * Builds ClientApiMethodUtil objects from six Providers, one held per dependency. get resolves
 * every provider anew on each call and hands the results to newInstance. Whether the security
 * checker, config, sender, tracker, Context or CommonUtils is shared is therefore decided by the
 * providers, not here.
 */
package com.gallarix.server.client;

import android.content.Context;

import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.common.utils.ITrackerUtils;
import com.gallarix.dagger.internal.Factory;
import com.gallarix.http2.HttpRequestSender;
import com.gallarix.root.SecurityChecker;
import com.gallarix.settings.SdkConfig;

import javax.inject.Provider;

public final class ClientApiMethodUtilFactory implements Factory<ClientApiMethodUtil> {
  private final Provider<SecurityChecker> utilsProvider;

  private final Provider<SdkConfig> persistenceManagerProvider;

  private final Provider<HttpRequestSender> ajaxUtilsProvider;

  private final Provider<ITrackerUtils> trackerUtilsProvider;

  private final Provider<Context> contextProvider;

  private final Provider<CommonUtils> commonUtilsProvider;

  /**
   * Stores the providers without calling them; nothing is resolved until get.
   */
  public ClientApiMethodUtilFactory(
      Provider<SecurityChecker> utilsProvider,
      Provider<SdkConfig> persistenceManagerProvider,
      Provider<HttpRequestSender> ajaxUtilsProvider,
      Provider<ITrackerUtils> trackerUtilsProvider,
      Provider<Context> contextProvider,
      Provider<CommonUtils> commonUtilsProvider) {
    this.utilsProvider = utilsProvider;
    this.persistenceManagerProvider = persistenceManagerProvider;
    this.ajaxUtilsProvider = ajaxUtilsProvider;
    this.trackerUtilsProvider = trackerUtilsProvider;
    this.contextProvider = contextProvider;
    this.commonUtilsProvider = commonUtilsProvider;
  }

  /**
   * Provider order must match the ClientApiMethodUtil constructor: checker, config, sender,
   * tracker, context, utils.
   */
  @Override
  public ClientApiMethodUtil get() {
    return newInstance(
        utilsProvider.get(),
        persistenceManagerProvider.get(),
        ajaxUtilsProvider.get(),
        trackerUtilsProvider.get(),
        contextProvider.get(),
        commonUtilsProvider.get());
  }

  /**
   * Static counterpart of the constructor, returning a factory that wraps the same six providers.
   */
  public static ClientApiMethodUtilFactory create(
      Provider<SecurityChecker> utilsProvider,
      Provider<SdkConfig> persistenceManagerProvider,
      Provider<HttpRequestSender> ajaxUtilsProvider,
      Provider<ITrackerUtils> trackerUtilsProvider,
      Provider<Context> contextProvider,
      Provider<CommonUtils> commonUtilsProvider) {
    return new ClientApiMethodUtilFactory(
        utilsProvider,
        persistenceManagerProvider,
        ajaxUtilsProvider,
        trackerUtilsProvider,
        contextProvider,
        commonUtilsProvider);
  }

  /**
   * Public route to the package-private ClientApiMethodUtil constructor, for callers that already
   * hold the six dependencies rather than providers.
   */
  public static ClientApiMethodUtil newInstance(
      SecurityChecker utils,
      SdkConfig persistenceManager,
      HttpRequestSender ajaxUtils,
      ITrackerUtils trackerUtils,
      Context context,
      CommonUtils commonUtils) {
    // Context, checker and sender go to the BaseGatewayApi superclass; config, tracker and utils
    // are kept by ClientApiMethodUtil itself.
    return new ClientApiMethodUtil(
        utils, persistenceManager, ajaxUtils, trackerUtils, context, commonUtils);
  }
}
