/*
 * Supplies an OkHttp Interceptor by resolving a ConnectivityManager and passing it to
 * CoreModule.provideNetworkInterceptor. Instances store the module and provider, and get()
 * resolves on each call. The static method is usable directly.
 */
package com.gallarix.di2;

import android.net.ConnectivityManager;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkInterceptorFactory implements Factory<okhttp3.Interceptor> {
    private final CoreModule module;
    private final Provider<ConnectivityManager> connectivityManagerProvider;

    public NetworkInterceptorFactory(CoreModule module, Provider<ConnectivityManager> connectivityManagerProvider) {
        this.module = module;
        this.connectivityManagerProvider = connectivityManagerProvider;
    }

    public okhttp3.Interceptor get() {
        // A ConnectivityManager is fetched from the provider for every interceptor built, so each
        // get() may yield a separate interceptor instance.
        return provideInterceptor(this.module, this.connectivityManagerProvider.get());
    }

    /**
     * Returns a fresh factory each time; create itself resolves none of the providers.
     */
    public static com.gallarix.di2.NetworkInterceptorFactory create(CoreModule module, Provider<ConnectivityManager> connectivityManagerProvider) {
        return new NetworkInterceptorFactory(module, connectivityManagerProvider);
    }

    public static okhttp3.Interceptor provideInterceptor(CoreModule instance, ConnectivityManager connectivityManager) {
        // A null interceptor from the module fails here with this message instead of reaching the
        // HTTP client factories.
        return Preconditions.checkNotNull(instance.provideNetworkInterceptor(connectivityManager), "Cannot return null from a non-@Nullable @Provides method");
    }
}
