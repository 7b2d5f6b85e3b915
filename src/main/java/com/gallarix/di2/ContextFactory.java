/*
 * Adapts AppModule.provideContext to the Factory interface. It needs no other dependencies, and
 * get() delegates to the static method.
 */
package com.gallarix.di2;

import android.content.Context;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.dagger.internal.Preconditions;

public final class ContextFactory implements Factory<Context> {
    private final AppModule module;

    public ContextFactory(AppModule module) {
        this.module = module;
    }

    public static ContextFactory create(AppModule module) {
        return new ContextFactory(module);
    }

    public Context get() {
        return provideContext(this.module);
    }

    public static Context provideContext(AppModule instance) {
        // Because provideContext calls getApplicationContext, this check fails if that call
        // returns null.
        return Preconditions.checkNotNull(instance.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
