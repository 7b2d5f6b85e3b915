package com.gallarix.deviceproperties;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;

import com.gallarix.core.device.properties.DevicePropertiesWorker;
import com.gallarix.core.device.properties.model.DeviceProperty;
import com.gallarix.core.model.DevicePropertyModel;
import com.gallarix.database.DevicePropertyDao;
import com.gallarix.log.Log2;
import com.gallarix.log.LogTag;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.root.CacheFileManager;
import com.gallarix.text.StringUtils;
import com.gallarix.work.WorkScheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

/**
 * Schedules the worker that reports device properties, both periodically and as one-time runs
 * triggered by events.
 */
public class DevicePropertiesScheduler {
    protected final ConfigPersistenceManager persistenceManager;
    private final DevicePropertyDao devicePropertyModelDao;
    private final WorkScheduler workManagerAdapter;
    private final CacheFileManager cacheUtils;

    @Inject
    public DevicePropertiesScheduler(ConfigPersistenceManager persistenceManager,
                                     DevicePropertyDao devicePropertyModelDao,
                                     WorkScheduler workManagerAdapter,
                                     CacheFileManager cacheUtils) {

        this.persistenceManager = persistenceManager;
        this.devicePropertyModelDao = devicePropertyModelDao;
        this.workManagerAdapter = workManagerAdapter;
        this.cacheUtils = cacheUtils;
    }

    /**
     * Builds a log-friendly list of the property keys only; values are left out. For example, two
     * properties give "[keyA, keyB]" and no arguments give "[]".
     */
    private String describeProperties(DeviceProperty... propertiesList) {
        String[] properties = new String[propertiesList.length];
        for (int i = 0; i < propertiesList.length; i++) {
            properties[i] = propertiesList[i].getKey();
        }
        return Arrays.toString(properties);
    }

    /**
     * An existing periodic job is kept unless the interval setting is among the changed settings.
     * In that case the job is replaced so the new interval takes effect.
     */
    public void scheduleReporting(Set<String> changedConfigurationSettings) {

        boolean reportingIntervalChanged = persistenceManager.hasChange(changedConfigurationSettings, ConfigPersistenceManager.LongConfigKey.SEND_DEVICE_INFO_INTERVAL.getKey());

        long reportingInterval = persistenceManager.getLong(ConfigPersistenceManager.LongConfigKey.SEND_DEVICE_INFO_INTERVAL);

        Log2.info(LogTag.PROPERTIES, "Start scheduling device properties reporting service interval: " + reportingInterval);

        PeriodicWorkRequest workRequest =
                workManagerAdapter.periodicWorkBuilder(DevicePropertiesWorker.class, reportingInterval)
                        .setInputData(DevicePropertiesWorker.buildInputData(cacheUtils, true))
                        .build();

        // KEEP leaves a running schedule untouched, so only REPLACE picks up a new interval.
        ExistingPeriodicWorkPolicy existingPeriodicWorkPolicy = reportingIntervalChanged
                ? ExistingPeriodicWorkPolicy.REPLACE
                : ExistingPeriodicWorkPolicy.KEEP;

        workManagerAdapter.schedulePeriodicWork(workRequest,existingPeriodicWorkPolicy);
    }

    /**
     * Enqueues a one-time report only when at least one given property differs from what is
     * stored. Otherwise the call is logged and dropped.
     */
    public void scheduleOneTime(String reason, DeviceProperty... propertiesList) {

        String properties = describeProperties(propertiesList);

        if (!hasChangedProperties(propertiesList)) {
            Log2.info(LogTag.PROPERTIES, "Skipping scheduling one time unchanged device properties [event=" +
                    reason +
                    ", properties=" +
                    properties +
                    "]");
            return;
        }

        Log2.info(LogTag.PROPERTIES, "Scheduling one time device properties [event=" +
                reason +
                ", properties=" +
                properties +
                "]");

        OneTimeWorkRequest workRequest =
                workManagerAdapter.oneTimeWorkBuilder(DevicePropertiesWorker.class)
                        .setInputData(DevicePropertiesWorker.buildInputData(cacheUtils, false, propertiesList))
                        .build();

        // Under WorkManager's APPEND_OR_REPLACE, this run is queued after pending work of the same
        // unique name instead of discarding it. A failed or cancelled chain is replaced.
        workManagerAdapter.scheduleOneTimeWork(workRequest, ExistingWorkPolicy.APPEND_OR_REPLACE);
    }

    /**
     * Returns true when any key has no stored row or a different stored value. An empty stored
     * result, or any exception while reading, also counts as changed, so a database failure leads
     * to reporting. If a key is given twice, the last property for it wins.
     */
    protected boolean hasChangedProperties(DeviceProperty... propsList) {
        try {

            List<String> searchKeys = new ArrayList<>();
            Map<String, DeviceProperty> values = new HashMap<>();
            for (DeviceProperty prop : propsList) {
                values.put(prop.getKey(), prop);
                searchKeys.add(prop.getKey());
            }

            List<DevicePropertyModel> existingProps = devicePropertyModelDao.getByKeys(searchKeys);
            if (existingProps == null || existingProps.isEmpty()) {
                return true; // first time
            }

            Map<String, DevicePropertyModel> results = new HashMap<>();
            for (DevicePropertyModel dpm : existingProps) {
                results.put(dpm.key, dpm);
            }

            // Only keys from the request are compared; stored rows for other keys are ignored.
            for (String key : values.keySet()) {
                if (!results.containsKey(key)) {
                    return true;
                }
                DevicePropertyModel existingDpm = results.get(key);
                DeviceProperty newDP = values.get(key);
                if (!StringUtils.isEqual(existingDpm.value, newDP.getValue())) {
                    return true;
                }
            }

            return false;

        } catch (Exception e) {
            Log2.warning(LogTag.PROPERTIES, "Failed to check if properties exists in DB", e);
            return true;
        }

    }

    /**
     * Work is cancelled by worker class, not by a single request.
     */
    public synchronized void stopReporting() {
        Log2.info(LogTag.PROPERTIES, "Stopping device properties reporting scheduler.");
        workManagerAdapter.cancelWork(DevicePropertiesWorker.class);
    }
}
