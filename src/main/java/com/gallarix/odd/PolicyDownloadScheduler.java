/*
 * Queues background policy downloads through a WorkScheduler. Both paths use the injected worker
 * class and require a connected network. The one-time path can carry input data and is submitted
 * with ExistingWorkPolicy.KEEP. The periodic path reads its interval from ConfigPersistenceManager
 * and picks REPLACE or KEEP depending on whether that interval key appears among the changed keys.
 */
package com.gallarix.odd;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;

import com.gallarix.core.common.work.BaseWorker;
import com.gallarix.log.Log2;
import com.gallarix.log.LogTag;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.work.WorkScheduler;

import java.util.Set;

import javax.inject.Inject;

/**
 * Handles scheduling of policy download, as a one-time job and as a periodic job, both requiring a
 * connected network.
 */
public class PolicyDownloadScheduler {

    private final WorkScheduler workManagerAdapter;

    private final ConfigPersistenceManager persistenceManager;

    /**
     * Every request built here runs this class. Swapping the injected class changes what both the
     * one-time and the periodic download execute.
     */
    private final Class<? extends BaseWorker> policyDownloadWorkerClass;

    @Inject
    public PolicyDownloadScheduler(final WorkScheduler workManagerAdapter,
                                   final ConfigPersistenceManager persistenceManager,
                                   final Class<? extends BaseWorker> policyDownloadWorkerClass) {

        this.workManagerAdapter = workManagerAdapter;
        this.persistenceManager = persistenceManager;
        this.policyDownloadWorkerClass = policyDownloadWorkerClass;
    }

    public void scheduleOneTimeDownload() {
        // Data.EMPTY gives the worker no input values.
        scheduleOneTimeDownloadWithData(Data.EMPTY);
    }

    public void scheduleOneTimeDownloadWithData(Data inputData) {

        Log2.info(LogTag.POLICY, "Scheduling one time policy download");
        OneTimeWorkRequest request = workManagerAdapter
                .oneTimeWorkBuilder(policyDownloadWorkerClass)
                .setConstraints(
                        new Constraints.Builder()
                                .setRequiredNetworkType(NetworkType.CONNECTED)
                                .build()
                )
                .setInputData(inputData)
                .build();

        // With ExistingWorkPolicy.KEEP, WorkManager leaves already pending unique work in place
        // instead of replacing it.
        workManagerAdapter.scheduleOneTimeWork(request, ExistingWorkPolicy.KEEP);
    }

    /**
     * changedKeys are the keys the caller reports as updated. They only decide the existing-work
     * policy, while the interval is always read fresh from persistence.
     */
    public void schedulePeriodicDownload(Set<String> changedKeys) {
        final long interval = persistenceManager.
                getLong(ConfigPersistenceManager.LongConfigKey.DYNAMIC_CONFIGURATION_INTERVAL);
        // This is true when persistenceManager.hasChange finds the DYNAMIC_CONFIGURATION_INTERVAL
        // key among changedKeys.
        final boolean hasChanged =
                persistenceManager.hasChange(
                        changedKeys,
                        ConfigPersistenceManager.LongConfigKey.DYNAMIC_CONFIGURATION_INTERVAL.getKey());

        Log2.info(LogTag.POLICY,
                "Scheduling periodic policy download [interval=" + interval + ", intervalChanged=" + hasChanged + "]");

        // The stored interval is passed straight to periodicWorkBuilder. The unit and any minimum
        // are left to WorkScheduler.
        PeriodicWorkRequest request = workManagerAdapter
                .periodicWorkBuilder(policyDownloadWorkerClass, interval)
                .setConstraints(
                        new Constraints.Builder()
                                .setRequiredNetworkType(NetworkType.CONNECTED)
                                .build()
                )
                .build();

        // Given a changedKeys set containing the interval key, hasChanged is true and REPLACE
        // cancels the old periodic work so the new interval applies. Otherwise KEEP leaves the
        // running schedule untouched rather than restarting it.
        ExistingPeriodicWorkPolicy policy = hasChanged ?
                ExistingPeriodicWorkPolicy.REPLACE :
                ExistingPeriodicWorkPolicy.KEEP;
        workManagerAdapter.schedulePeriodicWork(request, policy);
    }
}
