/*
 * Wraps AppModule.provideMainPreferences in a static call that rejects a null result. There is no
 * instance state and no Factory implementation.
 */
package com.gallarix.di2;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallarix.dagger.internal.Preconditions;

public final class MainPreferencesFactory {
    public MainPreferencesFactory() {
    }

    public static SharedPreferences provideMainPreferences(AppModule instance, Context context) {
        // The given Context opens the main preference file.
        return Preconditions.checkNotNull(instance.provideMainPreferences(context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
