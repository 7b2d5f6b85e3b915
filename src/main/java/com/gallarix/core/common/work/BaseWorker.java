/*
 * Base class for background workers. doWork checks the stop state and the injection flag, then
 * calls the subclass's executeWork with the input data. It logs the start and end of each run and
 * records timing statistics through the injected tracker. Subclasses must call markInjected
 * exactly once, and only after injection, before the work manager calls doWork.
 */
package com.gallarix.core.common.work;

import static com.gallarix.log.LogTag.WORK;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.gallarix.log.Log2;
import com.gallarix.worker.WorkerStatsTracker;

import javax.inject.Inject;

public abstract class BaseWorker extends Worker {

    @Inject
    WorkerStatsTracker workTracker;
    private boolean injected = false;

    public BaseWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Guards against a second injection: the first call sets the flag and every later call throws.
     */
    protected void markInjected() {
        if (injected) {
            throw new RuntimeException("inject should be only done once");
        }

        injected = true;
    }

    @NonNull
    @Override
    public Result doWork() {
        // A worker that has been stopped returns success before the injection check, so no work
        // runs and no statistics are recorded.
        if (isStopped()) {
            return Result.success();
        }
        // Without injection, workTracker may be unset. The run therefore ends with failure before
        // the try block, which means the finally block's tracker call never runs.
        if (!injected) {
            final String warning = "Cannot execute worker " + this.getClass().getSimpleName() +
                    " without injecting dependencies";
            Log2.warning(WORK, warning);
            return Result.failure();
        }

        Result result;
        // add run info
        long before = System.currentTimeMillis();
        try {
            Log2.info(WORK, "Worker " + this.getClass().getSimpleName() + " starting");
            result = executeWork(getInputData());
            Log2.info(WORK, "Worker " + this.getClass().getSimpleName() + " is done [result=" + result + "]");
        } catch (Throwable e) {
            // a failed run is still reported as success, so it is not retried
            Log2.error(WORK, "Worker " + this.getClass().getSimpleName() + " failed to execute", e);
            return Result.success();
        } finally {
            // Runs after a normal result and after a caught Throwable. It records the class, the
            // input, the start time taken before the try block, and the work manager's attempt
            // count.
            workTracker.updateStats(this.getClass(), getInputData(), before, getRunAttemptCount());
        }
        return result;
    }

    public abstract Result executeWork(Data input);
}
