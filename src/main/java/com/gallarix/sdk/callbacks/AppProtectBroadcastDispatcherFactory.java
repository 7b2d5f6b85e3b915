/*
 * Builds AppProtectBroadcastDispatcher instances for the injector and reads the Context from the
 * provider on every get(), so each call returns a new dispatcher rather than a shared one.
 */
package com.gallarix.sdk.callbacks;

import android.content.Context;

import com.gallarix.dagger.internal.Factory;

import javax.inject.Provider;

public final class AppProtectBroadcastDispatcherFactory implements Factory<AppProtectBroadcastDispatcher> {
    private final Provider<Context> contextProvider;

    public AppProtectBroadcastDispatcherFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public AppProtectBroadcastDispatcher get() {
        return newInstance(this.contextProvider.get());
    }

    public static AppProtectBroadcastDispatcherFactory create(Provider<Context> contextProvider) {
        return new AppProtectBroadcastDispatcherFactory(contextProvider);
    }

    /**
     * Lets callers supply a Context directly and skip the provider, and it works because this
     * factory shares the dispatcher's package and its package-private constructor.
     */
    public static AppProtectBroadcastDispatcher newInstance(Context context) {
        return new AppProtectBroadcastDispatcher(context);
    }
}
