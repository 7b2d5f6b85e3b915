package com.gallarix.clear;

import com.gallarix.log.Log2;

import java.util.List;

import javax.inject.Inject;

/**
 * Executes the clear jobs. A job that throws is logged and does not stop the others.
 */
public final class ClearJobExecutor {

    private final List<ClearJob> clearJobs;

    @Inject
    public ClearJobExecutor(List<ClearJob> clearJobs) {
        this.clearJobs = clearJobs;
    }

    public final void runClearJobs() {
        Log2.info("Executing clear jobs, count: " + clearJobs.size());
        // Jobs run one after another in list order, on the calling thread.
        for (ClearJob clearJob : clearJobs) {
            // Only Exception is caught, so an Error thrown by a job still stops the jobs after it.
            try {
                clearJob.execute();
            } catch (Exception e) {
                Log2.warning("Error while clearing data", e);
            }
        }
    }
}
