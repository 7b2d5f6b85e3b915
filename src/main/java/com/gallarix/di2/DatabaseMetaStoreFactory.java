/*
 * Exposes CoreModule.providePolicyMitigationDao as a static call with a non-null check on the DAO
 * it returns. It has no Factory implementation or stored state.
 */
package com.gallarix.di2;

import com.gallarix.database.PolicyMitigationDao;
import com.gallarix.database2.AppDatabaseManager;
import com.gallarix.dagger.internal.Preconditions;

public final class DatabaseMetaStoreFactory {
    public DatabaseMetaStoreFactory() {
    }

    public static PolicyMitigationDao provideDatabaseMetaStore(CoreModule instance, AppDatabaseManager databaseHandler) {
        // The caller supplies the database manager directly; there is no provider here.
        return Preconditions.checkNotNull(instance.providePolicyMitigationDao(databaseHandler), "Cannot return null from a non-@Nullable @Provides method");
    }
}
