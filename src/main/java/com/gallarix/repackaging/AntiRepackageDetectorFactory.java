/*
 * Builds AntiRepackageDetector instances for the injection container. Its context, config and
 * package-inspector providers are read on every get() call and passed to the constructor in order.
 */
package com.gallarix.repackaging;

import android.content.Context;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.root.PackageInspector;

import javax.inject.Provider;

public final class AntiRepackageDetectorFactory implements Factory<AntiRepackageDetector> {
    private final Provider<Context> contextProvider;

    private final Provider<ConfigPersistenceManager> persistenceManagerProvider;

    private final Provider<PackageInspector> appUtilsProvider;

    public AntiRepackageDetectorFactory(Provider<Context> contextProvider,
            Provider<ConfigPersistenceManager> persistenceManagerProvider,
            Provider<PackageInspector> appUtilsProvider) {
        this.contextProvider = contextProvider;
        this.persistenceManagerProvider = persistenceManagerProvider;
        this.appUtilsProvider = appUtilsProvider;
    }

    /**
     * Returns a new detector each time and keeps no instance.
     */
    @Override
    public AntiRepackageDetector get() {
        return newInstance(contextProvider.get(), persistenceManagerProvider.get(), appUtilsProvider.get());
    }

    /**
     * Does the same as the constructor with the same three providers.
     */
    public static AntiRepackageDetectorFactory create(Provider<Context> contextProvider,
            Provider<ConfigPersistenceManager> persistenceManagerProvider,
            Provider<PackageInspector> appUtilsProvider) {
        return new AntiRepackageDetectorFactory(contextProvider, persistenceManagerProvider, appUtilsProvider);
    }

    /**
     * Builds a detector from ready dependencies, with the arguments in constructor order.
     */
    public static AntiRepackageDetector newInstance(Context context, ConfigPersistenceManager persistenceManager,
            PackageInspector appUtils) {
        return new AntiRepackageDetector(context, persistenceManager, appUtils);
    }
}
