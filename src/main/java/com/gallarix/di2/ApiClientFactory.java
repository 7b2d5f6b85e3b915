/*
 * Builds a DefaultBaseHttpClient by resolving an OkHttp builder, NetworkUtils, a SecurityChecker
 * and an interceptor, then passing them to CoreModule.provideHttpClient. It mirrors
 * AltApiClientFactory except for the module method, which here is the plain provideHttpClient. The
 * instance form stores the module and providers, and get() resolves them on each call. The static
 * provideApiClient serves callers that already have the arguments.
 */
package com.gallarix.di2;

import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.dagger.internal.Factory;
import com.gallarix.dagger.internal.Preconditions;
import com.gallarix.http2.DefaultBaseHttpClient;
import com.gallarix.root.SecurityChecker;

import javax.inject.Provider;

public final class ApiClientFactory implements Factory<DefaultBaseHttpClient> {
    private final CoreModule module;
    private final Provider<okhttp3.OkHttpClient.Builder> okHttpClientBuilderProvider;
    private final Provider<NetworkUtils> networkUtilsProvider;
    private final Provider<SecurityChecker> utilsProvider;
    private final Provider<okhttp3.Interceptor> interceptorProvider;

    public ApiClientFactory(CoreModule module, Provider<okhttp3.OkHttpClient.Builder> okHttpClientBuilderProvider, Provider<NetworkUtils> networkUtilsProvider, Provider<SecurityChecker> utilsProvider, Provider<okhttp3.Interceptor> interceptorProvider) {
        this.module = module;
        this.okHttpClientBuilderProvider = okHttpClientBuilderProvider;
        this.networkUtilsProvider = networkUtilsProvider;
        this.utilsProvider = utilsProvider;
        this.interceptorProvider = interceptorProvider;
    }

    public DefaultBaseHttpClient get() {
        // Each get() pulls a fresh value from every provider and builds a new client through the
        // module, so any sharing comes from the providers' own scoping.
        return provideApiClient(this.module, this.okHttpClientBuilderProvider.get(), this.networkUtilsProvider.get(), this.utilsProvider.get(), this.interceptorProvider.get());
    }

    public static ApiClientFactory create(CoreModule module, Provider<okhttp3.OkHttpClient.Builder> okHttpClientBuilderProvider, Provider<NetworkUtils> networkUtilsProvider, Provider<SecurityChecker> utilsProvider, Provider<okhttp3.Interceptor> interceptorProvider) {
        return new ApiClientFactory(module, okHttpClientBuilderProvider, networkUtilsProvider, utilsProvider, interceptorProvider);
    }

    public static DefaultBaseHttpClient provideApiClient(CoreModule instance, okhttp3.OkHttpClient.Builder okHttpClientBuilder, NetworkUtils networkUtils, SecurityChecker utils, okhttp3.Interceptor interceptor) {
        // Wraps the module call in the non-null check so a null client fails here with this
        // message.
        return Preconditions.checkNotNull(instance.provideHttpClient(okHttpClientBuilder, networkUtils, utils, interceptor), "Cannot return null from a non-@Nullable @Provides method");
    }
}
