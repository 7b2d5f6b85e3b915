/*
 * Builds YaraRulesDownloadTask instances for injection. get() resolves three providers on each
 * call and passes the AppThreatFactorsUtils provider through unresolved, so the task can obtain it
 * later. The static create builds a task directly from instances that are already resolved.
 */
package com.gallarix.core.odd;

import com.gallarix.core.policy.OddApiClient;
import com.gallarix.dagger.internal.Factory;
import com.gallarix.events.DeviceEventSource;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.threatfactors.AppThreatFactorsUtils;

import javax.inject.Provider;

public final class YaraRulesDownloadTaskFactory implements Factory<YaraRulesDownloadTask> {
    private final Provider<OddApiClient> oddApiProvider;
    private final Provider<ConfigPersistenceManager> persistenceManagerProvider;
    private final Provider<AppThreatFactorsUtils> appThreatFactorsUtilsProvider;
    private final Provider<DeviceEventSource> localServerServiceProvider;

    public YaraRulesDownloadTaskFactory(Provider<OddApiClient> oddApiProvider, Provider<ConfigPersistenceManager> persistenceManagerProvider, Provider<AppThreatFactorsUtils> appThreatFactorsUtilsProvider, Provider<DeviceEventSource> localServerServiceProvider) {
      this.oddApiProvider = oddApiProvider;
      this.persistenceManagerProvider = persistenceManagerProvider;
      this.appThreatFactorsUtilsProvider = appThreatFactorsUtilsProvider;
      this.localServerServiceProvider = localServerServiceProvider;
    }

    @Override
    public YaraRulesDownloadTask get() {
      // Each call returns a new task, built from whatever instances the providers return at that
      // moment.
      return new YaraRulesDownloadTask(oddApiProvider.get(), persistenceManagerProvider.get(), appThreatFactorsUtilsProvider, localServerServiceProvider.get());
    }

  /**
   * Same construction as get(), for callers that already hold the dependencies.
   */
  public static YaraRulesDownloadTask create(OddApiClient oddApi, ConfigPersistenceManager persistenceManager, Provider<AppThreatFactorsUtils> appThreatFactorsUtilsProvider, DeviceEventSource localServerService) {
    return new YaraRulesDownloadTask(oddApi, persistenceManager, appThreatFactorsUtilsProvider, localServerService);
  }
}
