/*
 * Builds a DefaultBaseHttpClient by passing an OkHttp builder, NetworkUtils, a SecurityChecker and
 * an interceptor, together with the CoreModule, to provideHttpClientWithoutPinning. It differs
 * from ApiClientFactory only in which module method it calls. The constructor and create just
 * store the module and the four providers; get() resolves them and delegates to the static method.
 * The static method can also be called directly when the arguments are already at hand.
 */
package com.gallarix.di2;

import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.dagger.internal.Factory;
import com.gallarix.dagger.internal.Preconditions;
import com.gallarix.http2.DefaultBaseHttpClient;
import com.gallarix.root.SecurityChecker;

import javax.inject.Provider;

public final class AltApiClientFactory implements Factory<DefaultBaseHttpClient> {
    private final CoreModule module;
    private final Provider<okhttp3.OkHttpClient.Builder> okHttpClientBuilderProvider;
    private final Provider<NetworkUtils> networkUtilsProvider;
    private final Provider<SecurityChecker> utilsProvider;
    private final Provider<okhttp3.Interceptor> interceptorProvider;

    public AltApiClientFactory(CoreModule module, Provider<okhttp3.OkHttpClient.Builder> okHttpClientBuilderProvider, Provider<NetworkUtils> networkUtilsProvider, Provider<SecurityChecker> utilsProvider, Provider<okhttp3.Interceptor> interceptorProvider) {
        this.module = module;
        this.okHttpClientBuilderProvider = okHttpClientBuilderProvider;
        this.networkUtilsProvider = networkUtilsProvider;
        this.utilsProvider = utilsProvider;
        this.interceptorProvider = interceptorProvider;
    }

    public DefaultBaseHttpClient get() {
        // The four providers are resolved in argument order on every call, and nothing is cached
        // here, so whether two get() calls share a builder or interceptor depends on how those
        // providers were built.
        return provideAltApiClient(this.module, this.okHttpClientBuilderProvider.get(), this.networkUtilsProvider.get(), this.utilsProvider.get(), this.interceptorProvider.get());
    }

    public static AltApiClientFactory create(CoreModule module, Provider<okhttp3.OkHttpClient.Builder> okHttpClientBuilderProvider, Provider<NetworkUtils> networkUtilsProvider, Provider<SecurityChecker> utilsProvider, Provider<okhttp3.Interceptor> interceptorProvider) {
        return new AltApiClientFactory(module, okHttpClientBuilderProvider, networkUtilsProvider, utilsProvider, interceptorProvider);
    }

    public static DefaultBaseHttpClient provideAltApiClient(CoreModule instance, okhttp3.OkHttpClient.Builder okHttpClientBuilder, NetworkUtils networkUtils, SecurityChecker utils, okhttp3.Interceptor interceptor) {
        // The module's result goes through checkNotNull, so a null client surfaces as a failure
        // carrying this message instead of being handed to callers.
        return Preconditions.checkNotNull(instance.provideHttpClientWithoutPinning(okHttpClientBuilder, networkUtils, utils, interceptor), "Cannot return null from a non-@Nullable @Provides method");
    }
}
