package com.gallarix.work;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.gallarix.core.common.work.BaseWorker;
import com.gallarix.log.LogTag;
import com.gallarix.log.Log2;
import com.gallarix.worker.WorkerStatsTracker;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Helper class for scheduling work.
 * <p>
 * ** NOTE:
 * Please pay attention when scheduling one-time/periodic work. Currently, the logic of those methods
 * use a unique name for the work and in the case a work with the same unique name was already enqueued,
 * what happens depends on the policy specified.
 * * *
 */
public class WorkScheduler {
    /**
     * WorkManager is taken from the provider on every call instead of being held, so it is first
     * obtained when work is cancelled or enqueued.
     */
    private final Provider<WorkManager> workManagerProvider;
    private final WorkerStatsTracker workManagerInMemoryTracker;
    private final ManualWorkerFactory manualWorkerFactory;

    @Inject
    public WorkScheduler(Provider<WorkManager> workManagerProvider, WorkerStatsTracker workManagerInMemoryTracker, ManualWorkerFactory manualWorkerFactory) {
        this.workManagerProvider = workManagerProvider;
        this.workManagerInMemoryTracker = workManagerInMemoryTracker;
        this.manualWorkerFactory = manualWorkerFactory;
    }

    /**
     * Get an instance of a worker, created manually instead of being scheduled through the work manager.
     */
    public <T extends BaseWorker> T createWorker(Class<T> clazz) {
        Log2.info(LogTag.WORK, "Creating worker manually: " + clazz.getName());

        return manualWorkerFactory.createWorker(clazz);
    }

    /**
     * Cancel both the one time and the periodic work of a worker class.
     * The unique names are generated from the worker class, so canceling by class is doable.
     *
     * @param clazz worker class whose work should be canceled - see uniqueName() method.
     */
    public void cancelWork(Class<? extends BaseWorker> clazz) {
        Log2.info(LogTag.WORK, "Canceling work [worker=" + clazz.getSimpleName() + "]");

        // Unique names use only the simple class name. Two worker classes with the same simple
        // name in different packages therefore share a unique name and cancel or replace each
        // other's work.
        String uniqueWorkName = uniqueName(clazz.getName(), true);
        workManagerProvider.get().cancelUniqueWork(uniqueWorkName);

        uniqueWorkName = uniqueName(clazz.getName(), false);
        workManagerProvider.get().cancelUniqueWork(uniqueWorkName);
    }

    public OneTimeWorkRequest.Builder oneTimeWorkBuilder(final Class<? extends BaseWorker> workerClass) {
        return new OneTimeWorkRequest.Builder(workerClass);
    }

    /**
     * Schedules a one time work ({@link androidx.work.OneTimeWorkRequest}).
     * The work is registered under a unique name generated from the worker's class name.
     *
     * @param workRequest           built work request ({@link androidx.work.OneTimeWorkRequest.Builder#build()}) to be scheduled.
     * @param existingWorkPolicy    policy in case same work (with same unique name) is already in queue
     *                              (e.g. {@link ExistingWorkPolicy#KEEP} - keep existing one and do not enqueue, {@link ExistingWorkPolicy#REPLACE} - replace existing one, etc).
     */
    public void scheduleOneTimeWork(final OneTimeWorkRequest workRequest,
                                    final ExistingWorkPolicy existingWorkPolicy) {
        // Every one-time request carries the global tag and the one-time tag in addition to its
        // own tags.
        Set<String> tags = workRequest.getTags();
        tags.add("global_work_tag");
        tags.add("one_time_work_tag");

        // Example: worker class "a.b.SyncWorker" gives the name "OneTime_SyncWorker". A second
        // request for the same class then meets the policy passed in.
        String uniqueWorkName = uniqueName(workRequest.getWorkSpec().workerClassName, true);
        // A fresh random id is created for each scheduling call and logged, so log lines can be
        // matched to the tracker entry.
        String workerId = UUID.randomUUID().toString();

        Log2.info(LogTag.WORK, "Scheduling one time work [uniqueName=" + uniqueWorkName + ", workerId=" + workerId + "]");

        // The tracker gets the spec before enqueueUniqueWork runs, so anything it attaches is in
        // place when the request is handed to WorkManager.
        workManagerInMemoryTracker.attachInputData(workRequest.getWorkSpec(), workerId);

        // enqueue the work
        workManagerProvider.get().enqueueUniqueWork(uniqueWorkName, existingWorkPolicy, workRequest);
    }

    /**
     * repeatInterval is in milliseconds, for example 900000 for fifteen minutes.
     */
    public PeriodicWorkRequest.Builder periodicWorkBuilder(final Class<? extends BaseWorker> workerClass, long repeatInterval) {
        return new PeriodicWorkRequest.Builder(workerClass, repeatInterval, TimeUnit.MILLISECONDS);
    }

    /**
     * Schedules a periodic work ({@link androidx.work.PeriodicWorkRequest}).
     * The work is registered under an unique name generated from the worker's class name.
     *
     * @param workRequest                   built work request ({@link androidx.work.PeriodicWorkRequest.Builder#build()}) to be scheduled.
     * @param existingPeriodicWorkPolicy    policy in case same work (with same unique name) is already in queue
     *                                      (e.g. {@link androidx.work.ExistingPeriodicWorkPolicy#KEEP} - keep existing one and do not enqueue, {@link androidx.work.ExistingPeriodicWorkPolicy#REPLACE} - replace existing one, etc)
     */
    public void schedulePeriodicWork(final PeriodicWorkRequest workRequest,
                                     final ExistingPeriodicWorkPolicy existingPeriodicWorkPolicy) {
        Set<String> tags = workRequest.getTags();
        tags.add("global_work_tag");
        tags.add("periodic_work_tag");

        // The "Periodic_" prefix keeps a periodic request apart from a one-time request of the
        // same worker class, so scheduling one never replaces the other.
        String uniqueWorkName = uniqueName(workRequest.getWorkSpec().workerClassName, false);

        Log2.info(LogTag.WORK, "Scheduling periodic work [uniqueName=" + uniqueWorkName + "]");

        workManagerProvider.get().enqueueUniquePeriodicWork(uniqueWorkName,
                existingPeriodicWorkPolicy,
                workRequest);
    }

    /**
     * Generate a unique name for work.
     *
     * @param baseName      the base name from which the unique name will be created.
     * @param onetimeWork   indication that it's a one-time work using the same base name
     * @return unique name
     */
    private String uniqueName(String baseName, boolean onetimeWork) {
        // Example: ("a.b.SyncWorker", false) gives "Periodic_SyncWorker".
        String uniqueName = classSimpleName(baseName);
        if (onetimeWork) {
            return "OneTime_" + uniqueName;
        }

        return "Periodic_" + uniqueName;
    }

    /**
     * Get the class name without the package part
     * @param name full class name, including package
     * @return simple class name (without package name)
     */
    private String classSimpleName(final String name) {
        String simpleName;

        // A name without a dot is used whole; "a.b.C" becomes "C".
        int lastDot = name.lastIndexOf('.');
        if (lastDot == -1) {
            simpleName = name;
        } else {
            simpleName = name.substring(lastDot + 1);
        }
        return simpleName;
    }
}
