/*
 * Holds only a static helper with no Factory instance: it forwards to
 * CoreModule.provideBasicThreatDao and passes the DAO through Preconditions.checkNotNull.
 */
package com.gallarix.di2;

import com.gallarix.database.BasicThreatDao;
import com.gallarix.database2.AppDatabaseManager;
import com.gallarix.dagger.internal.Preconditions;

public final class BasicThreatDaoFactory {
  public static BasicThreatDao provideBasicThreatDao(CoreModule instance, AppDatabaseManager databaseHandler) {
    return Preconditions.checkNotNull(instance.provideBasicThreatDao(databaseHandler), "Cannot return null from a non-@Nullable @Provides method");
  }
}
