/*
 * Counts app events and turns on a bulk mode when they exceed a configured threshold within a
 * quiet window. Each event restarts a delayed run of this object on the handler. When the window
 * passes with no further event, run resets the count; if bulk mode was on, it also clears it,
 * calls the listener and schedules a one-time app list job. State changes are synchronized on this
 * instance.
 */
package com.gallarix.appscan;

import android.os.Handler;

import com.gallarix.log.Log2;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.appscan2.AppListProcessorManager;

import javax.inject.Inject;

public class BulkDetector implements Runnable {
    private boolean bulkModeActive = false;
    private int eventCount = 0;
    private final ConfigPersistenceManager persistenceManager;
    private final BulkListener bulkNotificationHelper;
    private final AppListProcessorManager appListProcessorManager;
    private final Handler handler;


    @Inject
    public BulkDetector(ConfigPersistenceManager persistenceManager, BulkListener bulkNotificationHelper, AppListProcessorManager appListProcessorManager, Handler handler) {
        this.persistenceManager = persistenceManager;
        this.bulkNotificationHelper = bulkNotificationHelper;
        this.appListProcessorManager = appListProcessorManager;
        this.handler = handler;
    }

    private synchronized void resetBulkState() {
        if (bulkModeActive) {
            Log2.info("resetting bulk");
            bulkModeActive = false;
            bulkNotificationHelper.onBulkDetected();
            appListProcessorManager.scheduleOneTimeJob("BulkDetector");
        }

        // The count is cleared whether or not bulk mode was on.
        eventCount = 0;
    }

    public synchronized boolean isBulkModeActive() {
        return bulkModeActive;
    }

    public synchronized void onAppEvent() {
        eventCount++;
        int bulkCountThreshold = persistenceManager.getInt(ConfigPersistenceManager.IntConfigKey.BULK_COUNT_THRESHOLD);
        // Example: with threshold 5, the sixth event in one window turns bulk mode on, and each
        // later event in the same window repeats the alert call.
        if (eventCount > bulkCountThreshold) {
            Log2.warning("Apps bulk mode found");
            bulkModeActive = true;
            if (persistenceManager.getBoolean(ConfigPersistenceManager.BooleanConfigKey.BULK_INSTALLATION_ALERT_ENABLED)) {
                bulkNotificationHelper.onBulkReset();
            }
        }

        // reset interval
        handler.removeCallbacks(this);
        // Removing the pending run first keeps at most one queued, so the window always restarts
        // from the latest event.
        handler.postDelayed(this, persistenceManager.getLong(ConfigPersistenceManager.LongConfigKey.BULK_MODE_INTERVAL));
        Log2.info(String.format("apps event: %s/%s", eventCount, bulkCountThreshold));
    }

    @Override
    public void run() {
        resetBulkState();
    }
}
