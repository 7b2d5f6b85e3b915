/*
 * Opens the app's Room database file Shield.db and hands out its DAOs, and wipes that file when a
 * schema migration fails. The constructor records itself in a static field before building the
 * database. This lets the static handleMigrationCrash, which receives only a path and the error,
 * reach the tracker and delete logic of the live instance. On a failed migration it reports the
 * error, deletes the database and its SQLite sidecar files, and exits the process. The next start
 * then builds a fresh database.
 */
package com.gallarix.database2;

import android.content.Context;

import androidx.room.Room;

import com.gallarix.core.common.utils.ITrackerUtils;
import com.gallarix.core.db.AppDatabase;
import com.gallarix.database.AppDao;
import com.gallarix.database.BasicThreatDao;
import com.gallarix.database.DeviceDao;
import com.gallarix.database.DevicePropertyDao;
import com.gallarix.database.MalwareDao;
import com.gallarix.database.PolicyGroupDao;
import com.gallarix.database.PolicyMitigationDao;
import com.gallarix.database.ScannedFilesDao;
import com.gallarix.log.Log2;
import com.gallarix.splits.AppMetaDataModelDao;
import com.gallarix.splits.AppSplitDataSource;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Provider;

public class AppDatabaseManager {
    private final Provider<ITrackerUtils> trackerUtilsProvider;

    /**
     * Set by every constructor call, so the last manager built wins. Read only by
     * handleMigrationCrash.
     */
    private static AppDatabaseManager instance;

    private final AppDatabase database;

    @Inject
    public AppDatabaseManager(Context context, Provider<ITrackerUtils> trackerUtilsProvider) {
        // Keep singleton for crash handling
        AppDatabaseManager.instance = this;
        this.trackerUtilsProvider = trackerUtilsProvider;

        // The application context is used so the database does not hold on to an activity. Room
        // chains the migrations by their start and end versions, so a file at version 5 runs 5_6,
        // 6_7 and so on through 32_33 in order. allowMainThreadQueries lifts Room's rule that
        // throws when a query runs on the main thread, so DAO calls made from here may block the
        // UI thread.
        this.database = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "Shield.db")
                .addMigrations(DatabaseMigrations.MIGRATION_1_2)
                .addMigrations(DatabaseMigrations.MIGRATION_2_3)
                .addMigrations(DatabaseMigrations.MIGRATION_3_4)
                .addMigrations(DatabaseMigrations.MIGRATION_4_5)
                .addMigrations(DatabaseMigrations.MIGRATION_5_6)
                .addMigrations(DatabaseMigrations.MIGRATION_6_7)
                .addMigrations(DatabaseMigrations.MIGRATION_7_8)
                .addMigrations(DatabaseMigrations.MIGRATION_8_9)
                .addMigrations(DatabaseMigrations.MIGRATION_9_10)
                .addMigrations(DatabaseMigrations.MIGRATION_10_11)
                .addMigrations(DatabaseMigrations.MIGRATION_11_12)
                .addMigrations(DatabaseMigrations.MIGRATION_12_13)
                .addMigrations(DatabaseMigrations.MIGRATION_13_14)
                .addMigrations(DatabaseMigrations.MIGRATION_14_15)
                .addMigrations(DatabaseMigrations.MIGRATION_15_16)
                .addMigrations(DatabaseMigrations.MIGRATION_16_17)
                .addMigrations(DatabaseMigrations.MIGRATION_17_18)
                .addMigrations(DatabaseMigrations.MIGRATION_18_19)
                .addMigrations(DatabaseMigrations.MIGRATION_19_20)
                .addMigrations(DatabaseMigrations.MIGRATION_20_21)
                .addMigrations(DatabaseMigrations.MIGRATION_21_22)
                .addMigrations(DatabaseMigrations.MIGRATION_22_23)
                .addMigrations(DatabaseMigrations.MIGRATION_23_24)
                .addMigrations(DatabaseMigrations.MIGRATION_24_25)
                .addMigrations(DatabaseMigrations.MIGRATION_25_26)
                .addMigrations(DatabaseMigrations.MIGRATION_26_27)
                .addMigrations(DatabaseMigrations.MIGRATION_27_28)
                .addMigrations(DatabaseMigrations.MIGRATION_28_29)
                .addMigrations(DatabaseMigrations.MIGRATION_29_30)
                .addMigrations(DatabaseMigrations.MIGRATION_30_31)
                .addMigrations(DatabaseMigrations.MIGRATION_31_32)
                .addMigrations(DatabaseMigrations.MIGRATION_32_33)
                .allowMainThreadQueries()
                .build();
    }

    /**
     * Called with the database file path and the migration error. The class lock keeps two failing
     * threads from reporting, deleting and exiting at the same time. If no manager has been built
     * yet, the call on instance throws, the catch logs it, and the process is not stopped.
     */
    static void handleMigrationCrash(String dbPath, Throwable migrationsError) {
        try {
            // lock AppDatabaseManager class static
            synchronized (AppDatabaseManager.class) {
                // report the exception
                instance.logCrash(migrationsError);

                // Deleting comes after reporting so the error is recorded first.
                // deleteDatabaseFiles catches its own failures, so the exit still runs.
                instance.deleteDatabaseFiles(dbPath);

                // Exits with status 0 while still holding the lock, so nothing after this point
                // runs in any caller.
                System.exit(0);
            }
        } catch (Exception ex) {
            Log2.error("Error handling db exception", ex);
        }
    }

    /**
     * Like every getter below, returns the DAO from the Room database on each call; this one is
     * typed as AppSplitDataSource.
     */
    public AppSplitDataSource getAppSplitDao() {
        return database.getAppSplitDao();
    }

    public AppDao getAppDao() {
        return database.getAppDao();
    }

    public DeviceDao getDeviceDao() {
        return database.getDeviceDao();
    }

    public BasicThreatDao getBasicThreatDao() {
        return database.getBasicThreatDao();
    }

    public DevicePropertyDao getDevicePropertyDao() {
        return database.getDevicePropertyDao();
    }

    public MalwareDao getMalwareDao() {
        return database.getMalwareDao();
    }

    public PolicyGroupDao getPolicyGroupDao() {
        return database.getPolicyGroupDao();
    }

    public PolicyMitigationDao getPolicyMitigationDao() {
        return database.getPolicyMitigationDao();
    }

    public ScannedFilesDao getScannedFilesDao() {
        return database.getScannedFilesDao();
    }

    public AppMetaDataModelDao getAppMetaDataModelDao() {
        return database.getAppMetaDataModelDao();
    }

    /**
     * Resolves the tracker lazily through the provider. A failure in resolving or logging is only
     * logged, so file deletion still goes ahead.
     */
    private void logCrash(Throwable ex) {
        try {
            this.trackerUtilsProvider.get().logException(ex);
        } catch (Exception ex2) {
            Log2.error("Can't logException", ex2);
        }
    }

    private void deleteDatabaseFiles(String dbPath) {
        try {
            // File.delete returns false rather than throwing when the file is missing, so the
            // logged flag shows whether the main file was removed.
            Log2.info("DB path " + dbPath);
            // delete db file
            boolean dbDelete = new File(dbPath).delete();
            Log2.info("IS DB DELETED: " + dbDelete);


            // insurance to delete wal files if exists
            File walFile = new File(dbPath + "-wal");
            // SQLite in write-ahead mode keeps -wal and -shm files beside the main file. They are
            // removed too so no journal from the old file is left next to a new one. Their delete
            // results are ignored.
            File shmFile = new File(dbPath + "-shm");
            if (shmFile.exists()) {
                shmFile.delete();
            }
            if (walFile.exists()) {
                walFile.delete();
            }
        } catch (Exception ex) {
            Log2.error("Error deleting db", ex);
        }
    }
}
