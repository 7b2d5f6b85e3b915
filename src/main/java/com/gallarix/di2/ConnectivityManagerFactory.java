/*
 * Provides the ConnectivityManager by resolving a Context and asking AppModule for the
 * connectivity service. The constructor and create store the module and provider, get() resolves
 * the context each time, and the static method can be called directly.
 */
package com.gallarix.di2;

import android.content.Context;
import android.net.ConnectivityManager;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConnectivityManagerFactory implements Factory<ConnectivityManager> {
    private final AppModule module;
    private final Provider<Context> appContextProvider;

    public ConnectivityManagerFactory(AppModule module, Provider<Context> appContextProvider) {
        this.module = module;
        this.appContextProvider = appContextProvider;
    }

    public ConnectivityManager get() {
        // The Context is fetched from the provider on every call, so the manager comes from
        // whatever context that provider currently returns.
        return provideConnectivityManager(this.module, this.appContextProvider.get());
    }

    public static ConnectivityManagerFactory create(AppModule module, Provider<Context> appContextProvider) {
        return new ConnectivityManagerFactory(module, appContextProvider);
    }

    public static ConnectivityManager provideConnectivityManager(AppModule instance, Context appContext) {
        // getSystemService can yield null; the non-null check turns that into a failure with this
        // message.
        return Preconditions.checkNotNull(instance.provideConnectivityManager(appContext), "Cannot return null from a non-@Nullable @Provides method");
    }
}
