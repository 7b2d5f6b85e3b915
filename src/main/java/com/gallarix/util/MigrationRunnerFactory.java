/*
 * Injection factory that builds a new MigrationRunner on each get call, taking the
 * ConfigPersistenceManager from its provider at that moment rather than when the factory is
 * created. newInstance lets callers pass a manager directly.
 */
package com.gallarix.util;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.preferences.ConfigPersistenceManager;

import javax.inject.Provider;

public final class MigrationRunnerFactory implements Factory<MigrationRunner> {
    private final Provider<ConfigPersistenceManager> persistenceManagerProvider;

    public MigrationRunnerFactory(Provider<ConfigPersistenceManager> persistenceManagerProvider) {
        this.persistenceManagerProvider = persistenceManagerProvider;
    }

    @Override
    public MigrationRunner get() {
        // The provider is queried on each get call, so each runner receives whatever instance the
        // provider returns at that time.
        return newInstance(persistenceManagerProvider.get());
    }

    public static MigrationRunnerFactory create(Provider<ConfigPersistenceManager> persistenceManagerProvider) {
        return new MigrationRunnerFactory(persistenceManagerProvider);
    }

    public static MigrationRunner newInstance(ConfigPersistenceManager persistenceManager) {
        return new MigrationRunner(persistenceManager);
    }
}
