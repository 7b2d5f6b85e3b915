package com.gallarix.rootdetection;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;

import com.gallarix.core.common.utils.RootDetectionState;
import com.gallarix.core.root.RootDetectionWorker;
import com.gallarix.log.Log2;
import com.gallarix.log.LogTag;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.preferences.ConfigPersistenceManager.LongConfigKey;
import com.gallarix.preferences.ConfigPersistenceManager.StringConfigKey;
import com.gallarix.text.StringUtils;
import com.gallarix.work.WorkScheduler;

import java.util.Set;

import javax.inject.Inject;

/**
 * Holds the device's root state, stored by name under ROOT_DETECTION_STATE (nothing stored reads
 * as Normal), and schedules or stops the periodic root detection worker.
 */
public class RootDetectionManager {

    private final ConfigPersistenceManager persistenceManager;
    private final WorkScheduler workScheduler;

    @Inject
    public RootDetectionManager(ConfigPersistenceManager persistenceManager, WorkScheduler workScheduler) {
        this.persistenceManager = persistenceManager;
        this.workScheduler = workScheduler;
    }

    /**
     * An unknown stored name reads as Normal.
     */
    public synchronized RootDetectionState getState() {
        String name = persistenceManager.getString(StringConfigKey.ROOT_DETECTION_STATE);
        if (StringUtils.isEmpty(name)) {
            return RootDetectionState.Normal;
        }
        try {
            return RootDetectionState.valueOf(name);
        } catch (IllegalArgumentException e) {
            Log2.warning(LogTag.ROOT_DETECTION, "Unknown root detection state: " + name);
            return RootDetectionState.Normal;
        }
    }

    public synchronized void setState(RootDetectionState state) {
        persistenceManager.setString(StringConfigKey.ROOT_DETECTION_STATE, state.name());
    }

    /**
     * Stores the state only when it differs from the current one, and logs the change.
     */
    public synchronized void updateState(RootDetectionState state) {
        RootDetectionState current = getState();
        if (current != state) {
            Log2.info(LogTag.ROOT_DETECTION, "Root detection state " + current + " -> " + state);
            setState(state);
        }
    }

    /**
     * Both rooted states count: RootedCommunity and RootedNonCommunity.
     */
    public boolean isRooted() {
        return getState() != RootDetectionState.Normal;
    }

    public boolean isDeviceRooted() {
        return isRooted();
    }

    /**
     * Runs detection at the device info interval. A running schedule is kept unless that interval
     * is among the changed settings; then it is replaced so the new interval takes effect.
     */
    public void scheduleDetection(Set<String> changes) {
        String intervalKey = LongConfigKey.SEND_DEVICE_INFO_INTERVAL.getKey();
        long interval = persistenceManager.getLong(LongConfigKey.SEND_DEVICE_INFO_INTERVAL);
        Log2.info(LogTag.ROOT_DETECTION, "Scheduling root detection, interval: " + interval);
        PeriodicWorkRequest request = workScheduler.periodicWorkBuilder(RootDetectionWorker.class, interval).build();
        workScheduler.schedulePeriodicWork(request, persistenceManager.hasChange(changes, intervalKey)
                ? ExistingPeriodicWorkPolicy.REPLACE
                : ExistingPeriodicWorkPolicy.KEEP);
    }

    public void stopDetection() {
        Log2.info(LogTag.ROOT_DETECTION, "Stopping root detection");
        workScheduler.cancelWork(RootDetectionWorker.class);
    }
}
