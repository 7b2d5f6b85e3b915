/*
 * Decides whether MITM detection work should run, and schedules or cancels MitmDetectionWorker
 * through the work scheduler. invalidateDetection is the entry point. When the network allows a
 * check, it schedules periodic work the first time and a one-time run afterwards, tracked by the
 * scheduled flag. Otherwise it reports every special property, plus Captive, as false and cancels
 * the worker. Connectivity-change triggers are further gated by isMitmCheckAllowed.
 */
package com.gallarix.network2;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.PeriodicWorkRequest;

import com.gallarix.core.common.consts.PropertiesConsts;
import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.core.device.properties.model.DeviceProperty;
import com.gallarix.core.mitm.MitmDetectionWorker;
import com.gallarix.deviceproperties.DevicePropertiesScheduler;
import com.gallarix.log.Log2;
import com.gallarix.log.LogTag;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.root.SecurityChecker;
import com.gallarix.work.WorkScheduler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public abstract class MitmDetectorBase {

    private final ConfigPersistenceManager persistenceManager;
    private final DevicePropertiesScheduler deviceInfoManager;
    protected final NetworkUtils networkUtils;
    private final WorkScheduler workManagerAdapter;
    private final SecurityChecker utils;
    /**
     * Per-instance record of whether periodic work was requested; it is not persisted, so a new
     * instance starts by scheduling periodic work again.
     */
    private boolean scheduled;

    public MitmDetectorBase(ConfigPersistenceManager configPersistenceManager,
                            DevicePropertiesScheduler deviceInfoManager,
                            NetworkUtils networkUtils,
                            WorkScheduler workManagerAdapter,
                            SecurityChecker utils) {
        this.persistenceManager = configPersistenceManager;
        this.deviceInfoManager = deviceInfoManager;
        this.networkUtils = networkUtils;
        this.workManagerAdapter = workManagerAdapter;
        this.utils = utils;
    }

    private void scheduleMitmDetection(Set<String> changes) {
        long scheduleInterval = persistenceManager.getLong(ConfigPersistenceManager.LongConfigKey.MITM_SCHEDULE_INTERVAL);
        Log2.info(LogTag.MITM_DETECTION, "Scheduling the Mitm detection interval " + scheduleInterval);
        PeriodicWorkRequest workRequest = workManagerAdapter.periodicWorkBuilder(MitmDetectionWorker.class, scheduleInterval).build();
        // REPLACE is used only when the interval key is among the changed settings, so a new
        // interval takes effect; otherwise KEEP leaves an existing periodic request untouched.
        ExistingPeriodicWorkPolicy existingWorkPolicy = persistenceManager.hasChange(changes, ConfigPersistenceManager.LongConfigKey.MITM_SCHEDULE_INTERVAL.getKey()) ? ExistingPeriodicWorkPolicy.REPLACE : ExistingPeriodicWorkPolicy.KEEP;
        workManagerAdapter.schedulePeriodicWork(workRequest, existingWorkPolicy);
    }


    private boolean isGracePeriodOver() {
        long timestamp = persistenceManager.getLong(ConfigPersistenceManager.LongConfigKey.MITM_CONNECTIVITY_CHANGE_TIMESTAMP);
        // The stored timestamp marks the end of the grace period. With a value 60,000 ms ahead of
        // now, checks are refused for the next minute; a past value lets them run.
        if (timestamp > System.currentTimeMillis()) {
            Log2.info(LogTag.MITM_DETECTION, "Not trying to perform mitm check. Grace period is until " + new Date(timestamp) + "(millis: " + timestamp + ")");
            return false;
        }
        return true;
    }

    private void reportNoMitm() {
        // Every property gets the same JSON: the default connection data built from a null
        // starting object.
        String jsonValue = networkUtils.addDefaultConnectionData(null).toString();

        List<DeviceProperty> properties = new ArrayList<>();
        List<String> names = utils.getSpecialPropertyNames();
        // Captive is appended to the list returned by getSpecialPropertyNames, so that list must
        // be modifiable.
        names.add(PropertiesConsts.SpecialProperties.Captive.name());
        for (String name : names) {
            DeviceProperty propertyData = new DeviceProperty(name, false, jsonValue);
            properties.add(propertyData);
        }

        deviceInfoManager.scheduleOneTime("reportNoMitm", properties.toArray(new DeviceProperty[0]));
    }

    private void scheduleOneTimeDetection() {
        Log2.info(LogTag.MITM_DETECTION, "Scheduling one time Mitm detection");
        // KEEP means a one-time request that is still pending stays in place and this one is
        // dropped.
        workManagerAdapter.scheduleOneTimeWork(workManagerAdapter.oneTimeWorkBuilder(MitmDetectionWorker.class).build(), ExistingWorkPolicy.KEEP);
    }

    public boolean isMitmCheckAllowed() {
        if (!persistenceManager.isRooted()) {
            return false;
        }
        if (!isGracePeriodOver()) {
            return false;
        }

        return true;
    }

    public void invalidateDetection(String method, Set<String> changes) {
        boolean canCheckMitm = networkUtils.canCheckMitm();
        Log2.info(LogTag.MITM_DETECTION,"invalidate : " + method + " ," + "canCheckMitm: " + canCheckMitm);

        if (canCheckMitm) {
            // Only the onConnectivityChange trigger checks isRooted and the grace period; when
            // refused, it returns before touching the scheduled flag.
            if ("onConnectivityChange".equals(method) && !isMitmCheckAllowed()) {
                return;
            }
            if (!this.scheduled) {
                scheduleMitmDetection(changes);
            } else {
                scheduleOneTimeDetection();
            }
            this.scheduled = true;
        } else {
            // Reports the no-MITM values, cancels the worker and clears the flag, so the next
            // allowed call schedules periodic work again.
            reportNoMitm();
            workManagerAdapter.cancelWork(MitmDetectionWorker.class);
            this.scheduled = false;
        }
    }

    /**
     * Forwards scan results as a single one-time property job named onNetworkScanResults.
     */
    public void reportNetworkScanResults(List<DeviceProperty> properties) {
        deviceInfoManager.scheduleOneTime("onNetworkScanResults",
                properties.toArray(new DeviceProperty[0]));
    }

    public void onCleanup() {
        // no-op by default; subclasses may override
    }
}
