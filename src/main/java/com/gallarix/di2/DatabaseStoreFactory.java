/*
 * Exposes CoreModule.providePolicyGroupDao as a static call that rejects a null DAO. It holds no
 * state and does not implement Factory.
 */
package com.gallarix.di2;

import com.gallarix.database.PolicyGroupDao;
import com.gallarix.database2.AppDatabaseManager;
import com.gallarix.dagger.internal.Preconditions;

public final class DatabaseStoreFactory {
    public DatabaseStoreFactory() {
    }

    public static PolicyGroupDao provideDatabaseStore(CoreModule instance, AppDatabaseManager databaseHandler) {
        // The database manager is passed in by the caller; nothing here looks it up.
        return Preconditions.checkNotNull(instance.providePolicyGroupDao(databaseHandler), "Cannot return null from a non-@Nullable @Provides method");
    }
}
