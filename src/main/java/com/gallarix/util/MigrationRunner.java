/*
 * Runs a caller-supplied migration based on the persisted MIGRATION_STEP value, which records how
 * far migration has progressed. runMigration reads the step and does nothing when it already
 * equals 10. Otherwise it passes the old step to the migrator and only afterwards stores 10, so a
 * migrator that throws leaves the old step in place and the migration runs again on the next call.
 */
package com.gallarix.util;

import com.gallarix.log.Log2;
import com.gallarix.log.LogTag;
import com.gallarix.preferences.ConfigPersistenceManager;

import javax.inject.Inject;

public class MigrationRunner {
    private final ConfigPersistenceManager persistenceManager;

    @Inject
    public MigrationRunner(final ConfigPersistenceManager persistenceManager) {
        this.persistenceManager = persistenceManager;
    }

    private void saveMigrationStep() {
        // The target step 10 also appears in runMigration's check and log lines; all of them must
        // change together.
        persistenceManager.setInt(ConfigPersistenceManager.IntConfigKey.MIGRATION_STEP, 10);
    }

    public void runMigration(final Migration2 migrator) {
        final int curMigrationStep = getMigrationStep();
        if (curMigrationStep == 10) {
            Log2.info(LogTag.APPLICATION, "No migration needed for this update");
            return;
        }

        Log2.info(LogTag.APPLICATION, "Running migration " + curMigrationStep + "->10");

        // The migrator receives the previous step, e.g. 7, so it can apply only the changes needed
        // from that step up to 10.
        migrator.migrate(curMigrationStep);

        Log2.info(LogTag.APPLICATION, "Ended migration " + curMigrationStep + "->10");

        // Stored after migrate returns, so a failed migration is not recorded as done.
        saveMigrationStep();
    }

    private int getMigrationStep() {
        return persistenceManager.getInt(ConfigPersistenceManager.IntConfigKey.MIGRATION_STEP);
    }

    public static interface Migration2 {
        public void migrate(int oldVer);
    }
}
