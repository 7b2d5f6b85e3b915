/*
 * Exposes AppModule.provideTimeoutPreferences as a Factory and as a static call.
 */
package com.gallarix.di2;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Each get() resolves the context and opens the "com.gallarix.sdk.timeout" preference file
 * through AppModule.
 */
public final class TimeoutPreferencesFactory implements Factory<SharedPreferences> {
    private final AppModule module;
    private final Provider<Context> contextProvider;

    public TimeoutPreferencesFactory(AppModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public SharedPreferences get() {
        // The context provider is queried per call; repeated calls ask the module again for the
        // same named file.
        return provideTimeoutPreferences(this.module, this.contextProvider.get());
    }

    public static TimeoutPreferencesFactory create(AppModule module, Provider<Context> contextProvider) {
        // Stores the arguments only; no provider is called until get().
        return new TimeoutPreferencesFactory(module, contextProvider);
    }

    public static SharedPreferences provideTimeoutPreferences(AppModule instance, Context context) {
        // Any null returned by the module is turned into a failure with this message.
        return Preconditions.checkNotNull(instance.provideTimeoutPreferences(context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
