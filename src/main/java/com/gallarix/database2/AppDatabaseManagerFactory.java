/*
 * Dagger-style factory that builds an AppDatabaseManager from a context provider and a tracker
 * provider. Each get resolves the context and constructs a new manager. That new manager reopens
 * the database and takes over the static instance used for crash handling.
 */
package com.gallarix.database2;

import android.content.Context;

import com.gallarix.core.common.utils.ITrackerUtils;
import com.gallarix.dagger.internal.Factory;

import javax.inject.Provider;

public final class AppDatabaseManagerFactory implements Factory<AppDatabaseManager> {
    private final Provider<Context> contextProvider;
    private final Provider<ITrackerUtils> trackerProvider;

    public AppDatabaseManagerFactory(Provider<Context> contextProvider, Provider<ITrackerUtils> trackerProvider) {
        this.contextProvider = contextProvider;
        this.trackerProvider = trackerProvider;
    }

    @Override
    public AppDatabaseManager get() {
        // The tracker provider is passed on unresolved, so ITrackerUtils is only obtained when a
        // crash is logged.
        return provideDatabaseManager(this.contextProvider.get(), this.trackerProvider);
    }

    public static AppDatabaseManagerFactory newFactory(Provider<Context> contextProvider, Provider<ITrackerUtils> trackerProvider) {
        return new AppDatabaseManagerFactory(contextProvider, trackerProvider);
    }

    public static AppDatabaseManager provideDatabaseManager(Context context, Provider<ITrackerUtils> trackerProvider) {
        return new AppDatabaseManager(context, trackerProvider);
    }
}
