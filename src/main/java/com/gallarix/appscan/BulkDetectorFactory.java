/*
 * Supplies BulkDetector instances to the dependency-injection graph. It holds one provider per
 * constructor dependency, and on each get it takes a fresh value from every provider and passes
 * them to the detector's constructor in the same order. The static create builds a factory from
 * providers, and newInstance builds a detector straight from ready values.
 */
package com.gallarix.appscan;

import android.os.Handler;

import com.gallarix.appscan2.AppListProcessorManager;
import com.gallarix.dagger.internal.Factory;
import com.gallarix.preferences.ConfigPersistenceManager;

import javax.inject.Provider;

public final class BulkDetectorFactory implements Factory<BulkDetector> {
    private final Provider<ConfigPersistenceManager> persistenceManagerProvider;
    private final Provider<BulkListener> bulkNotificationHelperProvider;
    private final Provider<AppListProcessorManager> appListProcessorManagerProvider;
    private final Provider<Handler> handlerProvider;

    public BulkDetectorFactory(Provider<ConfigPersistenceManager> persistenceManagerProvider, Provider<BulkListener> bulkNotificationHelperProvider, Provider<AppListProcessorManager> appListProcessorManagerProvider, Provider<Handler> handlerProvider) {
        this.persistenceManagerProvider = persistenceManagerProvider;
        this.bulkNotificationHelperProvider = bulkNotificationHelperProvider;
        this.appListProcessorManagerProvider = appListProcessorManagerProvider;
        this.handlerProvider = handlerProvider;
    }

    @Override
    public BulkDetector get() {
        // Each call asks every provider again, so whether detectors share a handler or settings
        // depends on those providers.
        return newInstance(persistenceManagerProvider.get(), bulkNotificationHelperProvider.get(), appListProcessorManagerProvider.get(), handlerProvider.get());
    }

    public static BulkDetectorFactory create(Provider<ConfigPersistenceManager> persistenceManagerProvider, Provider<BulkListener> bulkNotificationHelperProvider, Provider<AppListProcessorManager> appListProcessorManagerProvider, Provider<Handler> handlerProvider) {
        return new BulkDetectorFactory(persistenceManagerProvider, bulkNotificationHelperProvider, appListProcessorManagerProvider, handlerProvider);
    }

    /**
     * Arguments keep the order of BulkDetector's constructor, so a change there must be mirrored
     * here.
     */
    public static BulkDetector newInstance(ConfigPersistenceManager persistenceManager, BulkListener bulkNotificationHelper, AppListProcessorManager appListProcessorManager, Handler handler) {
        return new BulkDetector(persistenceManager, bulkNotificationHelper, appListProcessorManager, handler);
    }
}
