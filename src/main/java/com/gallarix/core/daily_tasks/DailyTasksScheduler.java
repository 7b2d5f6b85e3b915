/*
 * Builds WorkManager requests that run DailyTasksWorker: a periodic one for all daily tasks and a
 * one-time one that names specific task classes. Both require a connected network and are enqueued
 * through WorkScheduler.
 */
package com.gallarix.core.daily_tasks;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;

import com.gallarix.log.Log2;
import com.gallarix.work.WorkScheduler;

import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class DailyTasksScheduler {

    private final WorkScheduler workManagerAdapter;

    @Inject
    public DailyTasksScheduler(final WorkScheduler workManagerAdapter) {
        this.workManagerAdapter = workManagerAdapter;
    }

    /**
     * The period is one day in milliseconds (86,400,000); KEEP leaves an already scheduled
     * periodic request in place instead of replacing it, so repeated calls do not restart its
     * timer.
     */
    public void scheduleDailyTasks(final Set<String> change) {
        Log2.info("Scheduling daily tasks");
        // Create periodic work for the work manager
        PeriodicWorkRequest request = workManagerAdapter.periodicWorkBuilder(
                DailyTasksWorker.class,
                TimeUnit.DAYS.toMillis(1))
                .setConstraints(new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build())
                .build();

        // Schedule the work
        workManagerAdapter.schedulePeriodicWork(request, ExistingPeriodicWorkPolicy.KEEP);
    }

    /**
     * DailyTasksWorker calls this with the classes that failed in a full run. Their names travel
     * as input data, and APPEND_OR_REPLACE queues this request after any existing one, or replaces
     * that one if it had failed or been cancelled.
     */
    void scheduleTasks(final List<Class<? extends DailyTask>> tasks) {
        Log2.info("Scheduling specific tasks: " + tasks);
        // Create One time work request
        OneTimeWorkRequest request = workManagerAdapter.oneTimeWorkBuilder(DailyTasksWorker.class)
                .setInputData(DailyTasksWorker.buildInputData(tasks))
                .setConstraints(new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build())
                .build();

        // Schedule the work
        workManagerAdapter.scheduleOneTimeWork(request, ExistingWorkPolicy.APPEND_OR_REPLACE);
    }
}
