/*
 * Supplies OnDeviceDetection by resolving a Context now and handing on the ITrackerUtils provider
 * unresolved to AppModule. The static method takes the same mixed arguments, so callers outside
 * the factory must also pass a Provider.
 */
package com.gallarix.di2;

import android.content.Context;

import com.velrino.odd.OnDeviceDetection;
import com.gallarix.core.common.utils.ITrackerUtils;
import com.gallarix.dagger.internal.Factory;
import com.gallarix.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class OnDeviceDetectionFactory implements Factory<OnDeviceDetection> {
    private final AppModule module;

    /**
     * The field declarations follow the constructor; Java allows this, and the final fields are
     * still assigned here.
     */
    public OnDeviceDetectionFactory(AppModule module, Provider<Context> contextProvider, Provider<ITrackerUtils> trackerUtilsProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.trackerUtilsProvider = trackerUtilsProvider;
    }

    private final Provider<Context> contextProvider;
    private final Provider<ITrackerUtils> trackerUtilsProvider;

    public OnDeviceDetection get() {
        // Only the context is resolved here; trackerUtilsProvider is passed as is, so the tracker
        // is looked up later inside the callbacks.
        return provideOnDeviceDetection(module, contextProvider.get(), trackerUtilsProvider);
    }

    public static OnDeviceDetectionFactory create(AppModule module, Provider<Context> contextProvider, Provider<ITrackerUtils> trackerUtilsProvider) {
        return new OnDeviceDetectionFactory(module, contextProvider, trackerUtilsProvider);
    }

    public static OnDeviceDetection provideOnDeviceDetection(AppModule instance, Context context, Provider<ITrackerUtils> trackerUtilsProvider) {
        // Each call builds a new OnDeviceDetection through the module, and a null result fails
        // with this message.
        return Preconditions.checkNotNull(instance.provideOnDeviceDetection(context, trackerUtilsProvider), "Cannot return null from a non-@Nullable @Provides method");
    }
}
