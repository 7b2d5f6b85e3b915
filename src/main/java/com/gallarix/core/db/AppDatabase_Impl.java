package com.gallarix.core.db;

import android.database.Cursor;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.gallarix.database.AppDao;
import com.gallarix.database.AppDao_Impl;
import com.gallarix.database.BasicThreatDao;
import com.gallarix.database.BasicThreatDao_Impl;
import com.gallarix.database.DeviceDao;
import com.gallarix.database.DeviceDao_Impl;
import com.gallarix.database.DevicePropertyDao;
import com.gallarix.database.DevicePropertyDao_Impl;
import com.gallarix.database.MalwareDao;
import com.gallarix.database.MalwareDao_Impl;
import com.gallarix.database.PolicyGroupDao;
import com.gallarix.database.PolicyGroupDao_Impl;
import com.gallarix.database.PolicyMitigationDao;
import com.gallarix.database.PolicyMitigationDao_Impl;
import com.gallarix.database.ScannedFilesDao;
import com.gallarix.database.ScannedFilesDao_Impl;
import com.gallarix.splits.AppMetaDataModelDao;
import com.gallarix.splits.AppMetaDataModelDao_Impl;
import com.gallarix.splits.AppSplitDao;
import com.gallarix.splits.AppSplitDataSource;

/**
 * Hand-written counterpart of the class Room's annotation processor would generate for
 * AppDatabase (Room.databaseBuilder loads it by this name). A fresh database is created directly
 * at version 33; older ones are brought there by the DatabaseMigrations chain.
 */
public final class AppDatabase_Impl extends AppDatabase {
    static final int VERSION = 33;

    private static final String[] TABLES = {"device_property", "basic_threats", "malware_list", "policy_mitigations",
            "policy_groups", "application_policy", "arp_records", "scanned_files", "app_metadata", "app_split"};

    private volatile AppMetaDataModelDao appMetaDataModelDao;
    private volatile AppSplitDataSource appSplitDao;
    private volatile AppDao appDao;
    private volatile DeviceDao deviceDao;
    private volatile BasicThreatDao basicThreatDao;
    private volatile DevicePropertyDao devicePropertyDao;
    private volatile MalwareDao malwareDao;
    private volatile PolicyGroupDao policyGroupDao;
    private volatile PolicyMitigationDao policyMitigationDao;
    private volatile ScannedFilesDao scannedFilesDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(VERSION) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS device_property (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `threat_id` TEXT, "
                        + "`key` TEXT, `value` TEXT, `extra` TEXT, `last_sig_time` INTEGER, `event_timestamp` INTEGER)");
                db.execSQL("CREATE TABLE IF NOT EXISTS basic_threats (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `threat_id` TEXT, "
                        + "`threat_type` TEXT, `threat_on` TEXT, `threat_off` TEXT, `timestamp` INTEGER, `active` INTEGER, "
                        + "`removed` INTEGER, `description` TEXT, `detected_on_server` INTEGER, `actions_parameters` TEXT, "
                        + "`package_name` TEXT, `app_name` TEXT, `key` TEXT, `value` TEXT, `title` TEXT, `detectedByFastAnalysis` INTEGER)");
                db.execSQL("CREATE TABLE IF NOT EXISTS malware_list (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `threat_id` TEXT, "
                        + "`threat_type` TEXT, `threat_on` TEXT, `threat_off` TEXT, `timestamp` INTEGER, `active` INTEGER, "
                        + "`removed` INTEGER, `description` TEXT, `detected_on_server` INTEGER, `actions_parameters` TEXT, "
                        + "`risk_level` TEXT, `threat_factors` TEXT, `package_name` TEXT, `app_name` TEXT, `key` TEXT, "
                        + "`value` TEXT, `title` TEXT, `detectedByFastAnalysis` INTEGER, `extra` TEXT, `groups` TEXT, "
                        + "`details` TEXT, `alert_id` TEXT, `subtitle` TEXT, `type` TEXT, `is_was_me_button_desc` TEXT, "
                        + "`it_was_not_me_button_desc` TEXT, `discard_button_desc` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS policy_mitigations (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, "
                        + "`risk_level` TEXT, `actions_on` TEXT, `actions_off` TEXT, `policy_group` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS policy_groups (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `summary` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS application_policy (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `policy` TEXT, "
                        + "`package_name` TEXT, `certificates` TEXT, `sha` TEXT, `policy_type` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS arp_records (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `ssid` TEXT, "
                        + "`bssid` TEXT, `gw_ip` TEXT, `gw_mac` TEXT, `last_update` INTEGER)");
                db.execSQL("CREATE TABLE IF NOT EXISTS scanned_files (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `app_key` TEXT, `app_id` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `app_metadata` (`app_id` TEXT NOT NULL, `package_name` TEXT, `name` TEXT, "
                        + "`version` TEXT, `fingerprints` TEXT, `path` TEXT, `report_time` INTEGER NOT NULL DEFAULT 0, "
                        + "`upload_status` TEXT, PRIMARY KEY(`app_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `app_split` (`split_id` TEXT NOT NULL, `base_id` TEXT, `path` TEXT, "
                        + "`size` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`split_id`))");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                for (String table : TABLES) {
                    db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            /** After a migration every table a DAO reads must be there. */
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                for (String table : TABLES) {
                    Cursor c = db.query("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", new Object[]{table});
                    try {
                        if (!c.moveToFirst()) {
                            return new RoomOpenHelper.ValidationResult(false, "missing table " + table);
                        }
                    } finally {
                        c.close();
                    }
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }
        };
        RoomOpenHelper callback = new RoomOpenHelper(config, delegate, "gallarix-shield-33", "gallarix-shield-33");
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, TABLES);
    }

    @Override
    public void clearAllTables() {
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        beginTransaction();
        try {
            for (String table : TABLES) {
                db.execSQL("DELETE FROM `" + table + "`");
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public AppMetaDataModelDao getAppMetaDataModelDao() {
        if (appMetaDataModelDao == null) {
            appMetaDataModelDao = new AppMetaDataModelDao_Impl(this);
        }
        return appMetaDataModelDao;
    }

    @Override
    public AppSplitDataSource getAppSplitDao() {
        if (appSplitDao == null) {
            appSplitDao = new AppSplitDao(this);
        }
        return appSplitDao;
    }

    @Override
    public AppDao getAppDao() {
        if (appDao == null) {
            appDao = new AppDao_Impl(this);
        }
        return appDao;
    }

    @Override
    public DeviceDao getDeviceDao() {
        if (deviceDao == null) {
            deviceDao = new DeviceDao_Impl(this);
        }
        return deviceDao;
    }

    @Override
    public BasicThreatDao getBasicThreatDao() {
        if (basicThreatDao == null) {
            basicThreatDao = new BasicThreatDao_Impl(this);
        }
        return basicThreatDao;
    }

    @Override
    public DevicePropertyDao getDevicePropertyDao() {
        if (devicePropertyDao == null) {
            devicePropertyDao = new DevicePropertyDao_Impl(this);
        }
        return devicePropertyDao;
    }

    @Override
    public MalwareDao getMalwareDao() {
        if (malwareDao == null) {
            malwareDao = new MalwareDao_Impl(this);
        }
        return malwareDao;
    }

    @Override
    public PolicyGroupDao getPolicyGroupDao() {
        if (policyGroupDao == null) {
            policyGroupDao = new PolicyGroupDao_Impl(this);
        }
        return policyGroupDao;
    }

    @Override
    public PolicyMitigationDao getPolicyMitigationDao() {
        if (policyMitigationDao == null) {
            policyMitigationDao = new PolicyMitigationDao_Impl(this);
        }
        return policyMitigationDao;
    }

    @Override
    public ScannedFilesDao getScannedFilesDao() {
        if (scannedFilesDao == null) {
            scannedFilesDao = new ScannedFilesDao_Impl(this);
        }
        return scannedFilesDao;
    }
}
