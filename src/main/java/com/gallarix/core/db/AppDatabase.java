/*
 * Room database class that declares one abstract getter per DAO, and Room's generated subclass
 * implements them. Callers obtain a database instance and reach the app metadata, split, app,
 * device, threat, property, malware, policy and scanned-file DAOs through these getters.
 */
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

public abstract class AppDatabase extends RoomDatabase {
    public abstract AppMetaDataModelDao getAppMetaDataModelDao();

    public abstract AppSplitDataSource getAppSplitDao();

    public abstract AppDao getAppDao();

    public abstract DeviceDao getDeviceDao();

    public abstract BasicThreatDao getBasicThreatDao();

    public abstract DevicePropertyDao getDevicePropertyDao();

    public abstract MalwareDao getMalwareDao();

    public abstract PolicyGroupDao getPolicyGroupDao();

    public abstract PolicyMitigationDao getPolicyMitigationDao();

    public abstract ScannedFilesDao getScannedFilesDao();
}
