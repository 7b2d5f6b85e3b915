/*
 * Dagger-style factory for KeepAliveScheduler. It holds one provider for each of the scheduler's
 * three dependencies. Each get() pulls a fresh value from every provider and builds a new
 * scheduler, so this class caches nothing. create wraps the providers in a factory, while
 * newInstance builds a scheduler directly from ready values.
 */
package com.gallarix.keepalive;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.server.client.ClientApiMethodUtil;
import com.gallarix.settings.SdkConfig;
import com.gallarix.work.WorkScheduler;

import javax.inject.Provider;

public final class KeepAliveSchedulerFactory implements Factory<KeepAliveScheduler> {
  private final Provider<WorkScheduler> workManagerProvider;

  private final Provider<ClientApiMethodUtil> clientApiMethodUtilProvider;

  private final Provider<SdkConfig> persistenceManagerProvider;

  public KeepAliveSchedulerFactory(
      Provider<WorkScheduler> workManagerProvider,
      Provider<ClientApiMethodUtil> clientApiMethodUtilProvider,
      Provider<SdkConfig> persistenceManagerProvider) {
    this.workManagerProvider = workManagerProvider;
    this.clientApiMethodUtilProvider = clientApiMethodUtilProvider;
    this.persistenceManagerProvider = persistenceManagerProvider;
  }

  @Override
  public KeepAliveScheduler get() {
    // The providers are queried in constructor argument order on every call; whether the returned
    // dependencies are shared depends on how each provider is bound.
    return newInstance(workManagerProvider.get(), clientApiMethodUtilProvider.get(), persistenceManagerProvider.get());
  }

  public static KeepAliveSchedulerFactory create(
      Provider<WorkScheduler> workManagerProvider,
      Provider<ClientApiMethodUtil> clientApiMethodUtilProvider,
      Provider<SdkConfig> persistenceManagerProvider) {
    return
        new KeepAliveSchedulerFactory(
            workManagerProvider,
            clientApiMethodUtilProvider,
            persistenceManagerProvider);
  }

  /**
   * Lets callers that already hold the dependencies build a scheduler without going through
   * providers; get() delegates here too, so both paths construct it identically.
   */
  public static KeepAliveScheduler newInstance(WorkScheduler workManager, ClientApiMethodUtil clientApiMethodUtil, SdkConfig persistenceManager) {
    return new KeepAliveScheduler(workManager, clientApiMethodUtil, persistenceManager);
  }
}
