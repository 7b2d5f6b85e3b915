/*
 * Builds HttpRequestSender instances for injection from six providers. The two HTTP client
 * providers go to the sender unresolved, so the sender asks for a client at request time. The
 * event source, ApkUpdateHandler, TimeOutAwareClient and NetworkUtils are resolved on each get()
 * and stay fixed for that sender's lifetime. create only stores the providers and resolves
 * nothing.
 */
package com.gallarix.http2;

import com.gallarix.core.common.http.IHttpClient;
import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.dagger.internal.Factory;
import com.gallarix.events.DeviceEventSource;
import com.gallarix.backoff.ApkUpdateHandler;

import javax.inject.Provider;

public final class HttpRequestSenderFactory implements Factory<HttpRequestSender> {
  /**
   * Passed through as a Provider, so HttpRequestSender resolves it on each fetchOnce rather than
   * once at construction.
   */
  private final Provider<IHttpClient> httpClientProvider;

  private final Provider<PinnedHttpClient> uploadClientProvider;

  private final Provider<DeviceEventSource> localServerServiceProvider;

  private final Provider<ApkUpdateHandler> timeOutPersistenceManagerProvider;

  private final Provider<TimeOutAwareClient> httpHooksProvider;

  private final Provider<NetworkUtils> networkUtilsProvider;

  public HttpRequestSenderFactory(Provider<IHttpClient> httpClientProvider,
      Provider<PinnedHttpClient> uploadClientProvider,
      Provider<DeviceEventSource> localServerServiceProvider,
      Provider<ApkUpdateHandler> timeOutPersistenceManagerProvider,
      Provider<TimeOutAwareClient> httpHooksProvider,
      Provider<NetworkUtils> networkUtilsProvider) {
    this.httpClientProvider = httpClientProvider;
    this.uploadClientProvider = uploadClientProvider;
    this.localServerServiceProvider = localServerServiceProvider;
    this.timeOutPersistenceManagerProvider = timeOutPersistenceManagerProvider;
    this.httpHooksProvider = httpHooksProvider;
    this.networkUtilsProvider = networkUtilsProvider;
  }

  @Override
  public HttpRequestSender get() {
    // Resolves the four non-client providers in constructor order on each call, so every get()
    // returns a new sender whose dependencies come from whatever those providers return at that
    // moment.
    return newInstance(httpClientProvider, uploadClientProvider, localServerServiceProvider.get(), timeOutPersistenceManagerProvider.get(), httpHooksProvider.get(), networkUtilsProvider.get());
  }

  public static HttpRequestSenderFactory create(Provider<IHttpClient> httpClientProvider,
      Provider<PinnedHttpClient> uploadClientProvider,
      Provider<DeviceEventSource> localServerServiceProvider,
      Provider<ApkUpdateHandler> timeOutPersistenceManagerProvider,
      Provider<TimeOutAwareClient> httpHooksProvider,
      Provider<NetworkUtils> networkUtilsProvider) {
    return new HttpRequestSenderFactory(httpClientProvider, uploadClientProvider, localServerServiceProvider, timeOutPersistenceManagerProvider, httpHooksProvider, networkUtilsProvider);
  }

  /**
   * Takes the two client providers themselves, unlike the other four arguments, in the same order
   * as the HttpRequestSender constructor.
   */
  public static HttpRequestSender newInstance(Provider<IHttpClient> mtpHttpClientProvider,
      Provider<PinnedHttpClient> uploadClientProvider, DeviceEventSource localServerService,
      ApkUpdateHandler timeOutPersistenceManager, TimeOutAwareClient httpHooks,
      NetworkUtils networkUtils) {
    return new HttpRequestSender(mtpHttpClientProvider, uploadClientProvider, localServerService, timeOutPersistenceManager, httpHooks, networkUtils);
  }
}
