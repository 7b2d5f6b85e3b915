/*
 * Dependency-injection factory for ServerResponseHandler. get() asks each of the four providers
 * for a dependency at call time and passes the results, in constructor order, to newInstance.
 * Nothing is cached here, so every get() call yields a new handler. create() is a static way to
 * build the factory.
 */
package com.gallarix.server;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.events.DeviceEventSource;
import com.gallarix.root.SecurityChecker;
import com.gallarix.settings.AuthorizationGate;
import com.gallarix.backoff.ApkUpdateHandler;

import javax.inject.Provider;

public final class ServerResponseHandlerFactory implements Factory<ServerResponseHandler> {
  /**
   * Provider order matches ServerResponseHandler's constructor: timeout handler and checker for
   * the base client, then authorization gate and event source.
   */
  private final Provider<ApkUpdateHandler> timeOutManagerProvider;

  private final Provider<SecurityChecker> utilsProvider;

  private final Provider<AuthorizationGate> sdkTimeoutManagerProvider;

  private final Provider<DeviceEventSource> localServerServiceProvider;

  public ServerResponseHandlerFactory(
      Provider<ApkUpdateHandler> timeOutManagerProvider,
      Provider<SecurityChecker> utilsProvider,
      Provider<AuthorizationGate> sdkTimeoutManagerProvider,
      Provider<DeviceEventSource> localServerServiceProvider) {
    this.timeOutManagerProvider = timeOutManagerProvider;
    this.utilsProvider = utilsProvider;
    this.sdkTimeoutManagerProvider = sdkTimeoutManagerProvider;
    this.localServerServiceProvider = localServerServiceProvider;
  }

  @Override
  public ServerResponseHandler get() {
    return newInstance(
        timeOutManagerProvider.get(),
        utilsProvider.get(),
        sdkTimeoutManagerProvider.get(),
        localServerServiceProvider.get());
  }

  /**
   * Equivalent to calling the constructor with the same four providers.
   */
  public static ServerResponseHandlerFactory create(
      Provider<ApkUpdateHandler> timeOutManagerProvider,
      Provider<SecurityChecker> utilsProvider,
      Provider<AuthorizationGate> sdkTimeoutManagerProvider,
      Provider<DeviceEventSource> localServerServiceProvider) {
    return new ServerResponseHandlerFactory(
        timeOutManagerProvider,
        utilsProvider,
        sdkTimeoutManagerProvider,
        localServerServiceProvider);
  }

  /**
   * Builds a handler from dependencies that are already resolved, bypassing the providers; get()
   * delegates here.
   */
  public static ServerResponseHandler newInstance(
      ApkUpdateHandler timeOutManager,
      SecurityChecker utils,
      AuthorizationGate sdkTimeoutManager,
      DeviceEventSource localServerService) {
    return new ServerResponseHandler(timeOutManager, utils, sdkTimeoutManager, localServerService);
  }
}
