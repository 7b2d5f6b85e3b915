/*
 * Supplies a ScannedFilesDao by resolving an AppDatabaseManager and asking CoreModule for the DAO.
 * The constructor and create store the module and provider, get() resolves the manager on each
 * call, and the static method serves callers that already have a manager.
 */
package com.gallarix.di2;

import com.gallarix.database.ScannedFilesDao;
import com.gallarix.database2.AppDatabaseManager;
import com.gallarix.dagger.internal.Factory;
import com.gallarix.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseRecordStoreFactory implements Factory<ScannedFilesDao> {
    private final CoreModule module;
    private final Provider<AppDatabaseManager> databaseHandlerProvider;

    public DatabaseRecordStoreFactory(CoreModule module, Provider<AppDatabaseManager> databaseHandlerProvider) {
        this.module = module;
        this.databaseHandlerProvider = databaseHandlerProvider;
    }

    public ScannedFilesDao get() {
        // The database manager is resolved on each get(), so a new DAO is requested from the
        // module every time unless the module or provider reuses one.
        return provideDatabaseRecordStore(this.module, this.databaseHandlerProvider.get());
    }

    /**
     * Named with its full class name, which is the same class as the simple name.
     */
    public static com.gallarix.di2.DatabaseRecordStoreFactory create(CoreModule module, Provider<AppDatabaseManager> databaseHandlerProvider) {
        return new DatabaseRecordStoreFactory(module, databaseHandlerProvider);
    }

    public static ScannedFilesDao provideDatabaseRecordStore(CoreModule instance, AppDatabaseManager databaseHandler) {
        // A null DAO from the module is turned into a failure with this message.
        return Preconditions.checkNotNull(instance.provideScannedFilesDao(databaseHandler), "Cannot return null from a non-@Nullable @Provides method");
    }
}
