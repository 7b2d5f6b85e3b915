/*
 * Schedules background work for AppListProcessorWorker through WorkScheduler, and registers or
 * unregisters the app-package receiver through ApkUpdateRegistrar. Periodic work runs once a day
 * and keeps any existing schedule. One-time work is appended to, or replaces, existing work. The
 * worker's input data always carries a source label and, for package jobs, also the package name
 * and action.
 */
package com.gallarix.appscan2;

import static com.gallarix.log.LogTag.APP_LIST;

import android.content.Context;

import androidx.annotation.MainThread;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;

import com.gallarix.core.app_processor.AppListProcessorWorker;
import com.gallarix.log.Log2;
import com.gallarix.root.ApkUpdateRegistrar;
import com.gallarix.root.SecurityChecker;
import com.gallarix.work.WorkScheduler;

import java.util.Set;

import javax.inject.Inject;

public class AppListProcessorManager {

    private final Context context;
    private final SecurityChecker utils;
    private final WorkScheduler workManagerAdapter;

    @Inject
    public AppListProcessorManager(Context context, SecurityChecker utils, WorkScheduler workManagerAdapter) {
        this.context = context;
        this.utils = utils;
        this.workManagerAdapter = workManagerAdapter;
    }

    /**
     * Cancels work for AppListProcessorWorker through the scheduler; it enqueues nothing new.
     */
    public void startAppListWorker() {
        workManagerAdapter.cancelWork(AppListProcessorWorker.class);
    }

    @MainThread
    public void registerAppReceivers() {
        // Must run on the main thread, as annotated. It uses the stored application context and
        // SecurityChecker.
        ApkUpdateRegistrar.registerApkReceiver(context, utils);
        Log2.info(APP_LIST, "Registered app receiver");
    }

    @MainThread
    public void unregisterAppReceivers() {
        ApkUpdateRegistrar.unregisterApkReceiver(context, utils);
        Log2.info(APP_LIST, "Unregistered app receivers");
    }

    /**
     * The interval of 86400000 ms is 24 hours, and the source label is fixed to the class name.
     */
    public void schedulePeriodicJob(Set<String> inactiveOrRemovedFeatures) {

        Log2.info(APP_LIST, "schedulePeriodicJob");
        PeriodicWorkRequest appListWorkRequest =
                workManagerAdapter.periodicWorkBuilder(AppListProcessorWorker.class, 86400000L)
                        .setInputData(AppListProcessorWorker.createInputData("AppListProcessorManager", null, null, null))
                        .build();
        // With KEEP, an already scheduled periodic job stays as it is and this request is dropped.
        workManagerAdapter.schedulePeriodicWork(appListWorkRequest, ExistingPeriodicWorkPolicy.KEEP);
    }

    public void scheduleOneTimeJob(String source) {
        Log2.info(APP_LIST, "scheduleOneTimeJob from: " + source);
        OneTimeWorkRequest appListWorkRequest =
                workManagerAdapter.oneTimeWorkBuilder(AppListProcessorWorker.class)
                        .setInputData(AppListProcessorWorker.createInputData(source, null, null, null))
                        .build();

        // With APPEND_OR_REPLACE, this job runs after any unfinished work. If the existing work
        // has failed or was cancelled, it is replaced instead.
        workManagerAdapter.scheduleOneTimeWork(appListWorkRequest, ExistingWorkPolicy.APPEND_OR_REPLACE);
    }

    /**
     * Like scheduleOneTimeJob, but the package name and action are also put into the worker's
     * input data.
     */
    public void scheduleOneTimeJobWithPackage(String packageName, String action, String source) {

        Log2.info(APP_LIST, "scheduleOneTimeJobWithPackage from: " + source + "  [packageName: " + packageName + "]");
        OneTimeWorkRequest appListWorkRequest =
                workManagerAdapter.oneTimeWorkBuilder(AppListProcessorWorker.class)
                        .setInputData(AppListProcessorWorker.createInputData(source, packageName, action, null))
                        .build();

        workManagerAdapter.scheduleOneTimeWork(appListWorkRequest, ExistingWorkPolicy.APPEND_OR_REPLACE);
    }
}
