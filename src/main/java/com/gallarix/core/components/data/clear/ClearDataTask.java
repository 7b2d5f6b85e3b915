/*
 * Daily task that runs the clear jobs through ClearJobExecutor and turns the outcome into the
 * boolean result that DailyTasksWorker expects.
 */
package com.gallarix.core.components.data.clear;

import com.gallarix.core.daily_tasks.DailyTask;
import com.gallarix.log.Log2;
import com.gallarix.clear.ClearJobExecutor;

import javax.inject.Inject;

public final class ClearDataTask implements DailyTask {

    private final ClearJobExecutor clearDataManager;

    @Inject
    public ClearDataTask(final ClearJobExecutor clearDataManager) {
        this.clearDataManager = clearDataManager;
    }

    @Override
    public boolean doTask() throws Throwable {
        Log2.info("ClearDataJobHandler - start cleaning");
        // An Exception from runClearJobs is logged and reported as false, so the worker counts
        // this task as failed; Errors are not caught here and leave doTask.
        try {
            clearDataManager.runClearJobs();
            return true;
        } catch (Exception e) {
            Log2.error("ClearDataJobHandler got the following error", e);
            return false;
        }
    }
}
