/*
 * Supplies the PackageManager by resolving a Context and asking AppModule for it. The constructor
 * and create store the module and provider, and get() resolves the context on every call. The
 * static method lets callers skip the provider.
 */
package com.gallarix.di2;

import android.content.Context;
import android.content.pm.PackageManager;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PackageManagerFactory implements Factory<PackageManager> {
    private final AppModule module;
    private final Provider<Context> appContextProvider;

    public PackageManagerFactory(AppModule module, Provider<Context> appContextProvider) {
        this.module = module;
        this.appContextProvider = appContextProvider;
    }

    public PackageManager get() {
        // The context provider is read on every call, so no PackageManager is cached here.
        return providePackageManager(this.module, this.appContextProvider.get());
    }

    public static PackageManagerFactory create(AppModule module, Provider<Context> appContextProvider) {
        return new PackageManagerFactory(module, appContextProvider);
    }

    public static PackageManager providePackageManager(AppModule instance, Context appContext) {
        // The module's result goes through the non-null check, which reports a null with this
        // message.
        return Preconditions.checkNotNull(instance.providePackageManager(appContext), "Cannot return null from a non-@Nullable @Provides method");
    }
}
