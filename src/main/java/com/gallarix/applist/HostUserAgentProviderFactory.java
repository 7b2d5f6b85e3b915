package com.gallarix.applist;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.dagger.internal.Factory;
import com.gallarix.preferences.ConfigPersistenceManager;

import javax.inject.Provider;

/**
 * Dependency-injection factory for HostUserAgentProvider. Each get() resolves all six providers
 * and builds a new instance; nothing is cached.
 */
public final class HostUserAgentProviderFactory implements Factory<HostUserAgentProvider> {
  private final Provider<Context> contextProvider;

  private final Provider<ConnectivityManager> connectivityManagerProvider;

  private final Provider<ConfigPersistenceManager> persistenceManagerProvider;

  private final Provider<PackageManager> packageManagerProvider;

  private final Provider<CommonUtils> commonUtilsProvider;

  private final Provider<NetworkUtils> networkUtilsProvider;

  /**
   * Providers are stored, not resolved, so dependencies are only looked up when get() is called.
   */
  public HostUserAgentProviderFactory(Provider<Context> contextProvider,
                                      Provider<ConnectivityManager> connectivityManagerProvider,
                                      Provider<ConfigPersistenceManager> persistenceManagerProvider,
                                      Provider<PackageManager> packageManagerProvider,
                                      Provider<CommonUtils> commonUtilsProvider,
                                      Provider<NetworkUtils> networkUtilsProvider) {
    this.contextProvider = contextProvider;
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.persistenceManagerProvider = persistenceManagerProvider;
    this.packageManagerProvider = packageManagerProvider;
    this.commonUtilsProvider = commonUtilsProvider;
    this.networkUtilsProvider = networkUtilsProvider;
  }

  @Override
  public HostUserAgentProvider get() {
    // Argument order must match the HostUserAgentProvider constructor: context, connectivity,
    // persistence, package manager, common utilities, network utilities.
    return newInstance(contextProvider.get(), connectivityManagerProvider.get(), persistenceManagerProvider.get(), packageManagerProvider.get(), commonUtilsProvider.get(), networkUtilsProvider.get());
  }

  /**
   * Static creation helper with the same parameter order as the constructor.
   */
  public static HostUserAgentProviderFactory create(Provider<Context> contextProvider,
                                                    Provider<ConnectivityManager> connectivityManagerProvider,
                                                    Provider<ConfigPersistenceManager> persistenceManagerProvider,
                                                    Provider<PackageManager> packageManagerProvider,
                                                    Provider<CommonUtils> commonUtilsProvider,
                                                    Provider<NetworkUtils> networkUtilsProvider) {
    return new HostUserAgentProviderFactory(contextProvider, connectivityManagerProvider, persistenceManagerProvider, packageManagerProvider, commonUtilsProvider, networkUtilsProvider);
  }

  /**
   * Builds the provider directly from already resolved dependencies.
   */
  public static HostUserAgentProvider newInstance(Context context, ConnectivityManager connectivityManager, ConfigPersistenceManager persistenceManager, PackageManager pckMgr, CommonUtils commonUtils, NetworkUtils networkUtils) {
    return new HostUserAgentProvider(context, connectivityManager, persistenceManager, pckMgr, commonUtils, networkUtils);
  }
}
