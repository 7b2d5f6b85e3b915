package com.gallarix.core.db;

import androidx.room.RoomDatabase;

import com.gallarix.database.AppDao;
import com.gallarix.database.BasicThreatDao;
import com.gallarix.database.DeviceDao;
import com.gallarix.database.DevicePropertyDao;
import com.gallarix.database.MalwareDao;
import com.gallarix.database.PolicyGroupDao;
import com.gallarix.database.PolicyMitigationDao;
import com.gallarix.database.ScannedFilesDao;
import com.gallarix.splits.AppMetaDataModelDao;
import com.gallarix.splits.AppSplitDataSource;

/**
 * Room database. Room generates the implementation of each abstract DAO getter; the caller only
 * sees the return type.
 */
public abstract class AppDatabase extends RoomDatabase {
    public abstract AppMetaDataModelDao getThreatDao();

    public abstract AppSplitDataSource getCacheDao();

    public abstract AppDao getEventDao();

    public abstract DeviceDao getDeviceDao();

    public abstract BasicThreatDao getSettingDao();

    public abstract DevicePropertyDao getDevicePropertyDao();

    public abstract MalwareDao getStateDao();

    public abstract PolicyGroupDao getPolicyDao();

    public abstract PolicyMitigationDao getPropertyDao();

    public abstract ScannedFilesDao getTokenDao();
}
