/*
 * Creates SdkNetworkUtils from eleven stored providers. Each get call resolves seven of them to
 * fresh values and builds a new instance through newInstance. The three HTTP client providers and
 * the OkHttp builder provider are passed through unresolved, so the instance can obtain those
 * objects itself when it needs them. create and newInstance let callers build the factory or an
 * instance without the constructor.
 */
package com.gallarix.core.common.utils;

import okhttp3.OkHttpClient;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.database.BasicThreatDao;
import com.gallarix.http2.DefaultBaseHttpClient;
import com.gallarix.http2.InsecureHttpClient;
import com.gallarix.http2.OkHttpClientWrapper;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.root.ArpTable;

import javax.inject.Provider;

import okhttp3.Interceptor;

public final class SdkNetworkUtils_Factory implements Factory<SdkNetworkUtils> {
  /**
   * Kept as a provider and passed on unresolved; it is not resolved here.
   */
  private final Provider<DefaultBaseHttpClient> securedHttpClientProvider;

  private final Provider<InsecureHttpClient> insecureMtpHttpClientProvider;

  private final Provider<OkHttpClientWrapper> defaultMtpHttpClientProvider;

  private final Provider<WifiManager> wifiManagerProvider;

  private final Provider<CommonUtils> commonUtilsProvider;

  private final Provider<ArpTable> arpTableProvider;

  private final Provider<ConnectivityManager> connectivityManagerProvider;

  private final Provider<BasicThreatDao> basicThreatDaoProvider;

  private final Provider<ConfigPersistenceManager> persistenceManagerProvider;

  /**
   * Passed on as a provider, so the built instance can ask it for a builder whenever it needs one.
   */
  private final Provider<OkHttpClient.Builder> builderProvider;

  /**
   * Resolved on each get call and passed on as the networkTrafficInterceptor argument.
   */
  private final Provider<Interceptor> interceptorProvider;

  public SdkNetworkUtils_Factory(
      Provider<DefaultBaseHttpClient> securedHttpClientProvider,
      Provider<InsecureHttpClient> insecureMtpHttpClientProvider,
      Provider<OkHttpClientWrapper> defaultMtpHttpClientProvider,
      Provider<WifiManager> wifiManagerProvider,
      Provider<CommonUtils> commonUtilsProvider,
      Provider<ArpTable> arpTableProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<BasicThreatDao> basicThreatDaoProvider,
      Provider<ConfigPersistenceManager> persistenceManagerProvider,
      Provider<OkHttpClient.Builder> builderProvider,
      Provider<Interceptor> interceptorProvider) {
    this.securedHttpClientProvider = securedHttpClientProvider;
    this.insecureMtpHttpClientProvider = insecureMtpHttpClientProvider;
    this.defaultMtpHttpClientProvider = defaultMtpHttpClientProvider;
    this.wifiManagerProvider = wifiManagerProvider;
    this.commonUtilsProvider = commonUtilsProvider;
    this.arpTableProvider = arpTableProvider;
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.basicThreatDaoProvider = basicThreatDaoProvider;
    this.persistenceManagerProvider = persistenceManagerProvider;
    this.builderProvider = builderProvider;
    this.interceptorProvider = interceptorProvider;
  }

  /**
   * Resolves the providers at call time, so two calls give two separate instances, each built from
   * whatever the providers return at that moment.
   */
  @Override
  public SdkNetworkUtils get() {
    return newInstance(
        securedHttpClientProvider,
        insecureMtpHttpClientProvider,
        defaultMtpHttpClientProvider,
        wifiManagerProvider.get(),
        commonUtilsProvider.get(),
        arpTableProvider.get(),
        connectivityManagerProvider.get(),
        basicThreatDaoProvider.get(),
        persistenceManagerProvider.get(),
        builderProvider,
        interceptorProvider.get());
  }

  public static SdkNetworkUtils_Factory create(
      Provider<DefaultBaseHttpClient> securedHttpClientProvider,
      Provider<InsecureHttpClient> insecureMtpHttpClientProvider,
      Provider<OkHttpClientWrapper> defaultMtpHttpClientProvider,
      Provider<WifiManager> wifiManagerProvider,
      Provider<CommonUtils> commonUtilsProvider,
      Provider<ArpTable> arpTableProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<BasicThreatDao> basicThreatDaoProvider,
      Provider<ConfigPersistenceManager> persistenceManagerProvider,
      Provider<OkHttpClient.Builder> builderProvider,
      Provider<Interceptor> interceptorProvider) {
    return new SdkNetworkUtils_Factory(
        securedHttpClientProvider,
        insecureMtpHttpClientProvider,
        defaultMtpHttpClientProvider,
        wifiManagerProvider,
        commonUtilsProvider,
        arpTableProvider,
        connectivityManagerProvider,
        basicThreatDaoProvider,
        persistenceManagerProvider,
        builderProvider,
        interceptorProvider);
  }

  /**
   * The argument order must match the SdkNetworkUtils constructor, because the values are
   * forwarded by position. Several arguments share a provider type, so a swap would still compile.
   */
  public static SdkNetworkUtils newInstance(
      Provider<DefaultBaseHttpClient> securedHttpClientProvider,
      Provider<InsecureHttpClient> insecureMtpHttpClientProvider,
      Provider<OkHttpClientWrapper> defaultMtpHttpClientProvider,
      WifiManager wifiManager,
      CommonUtils commonUtils,
      ArpTable arpTable,
      ConnectivityManager connectivityManager,
      BasicThreatDao basicThreatDao,
      ConfigPersistenceManager configPersistenceManager,
      Provider<OkHttpClient.Builder> builderProvider,
      Interceptor networkTrafficInterceptor) {
    return new SdkNetworkUtils(
        securedHttpClientProvider,
        insecureMtpHttpClientProvider,
        defaultMtpHttpClientProvider,
        wifiManager,
        commonUtils,
        arpTable,
        connectivityManager,
        basicThreatDao,
        configPersistenceManager,
        builderProvider,
        networkTrafficInterceptor);
  }
}
