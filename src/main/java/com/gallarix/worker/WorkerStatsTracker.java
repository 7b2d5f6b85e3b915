/*
 * Measures how WorkManager work runs by stamping its input Data before scheduling and reading the
 * stamps back after execution. attachInputData adds a worker id, a constraints flag and a planned
 * trigger time. updateStats then checks those keys, computes latency and execution time, and folds
 * them into a WorkerStats for the worker class. The record lives in one of two maps, chosen by the
 * constraints flag. Input without all three stamps is ignored.
 */
package com.gallarix.worker;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.impl.model.WorkSpec;

import com.gallarix.core.common.work.BaseWorker;
import com.gallarix.log.Log2;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class WorkerStatsTracker {
    /**
     * Constrained and unconstrained runs of the same worker class are averaged separately.
     */
    private final Map<Class<? extends BaseWorker>, WorkerStats> statsWithoutConstraints = new HashMap<>();
    private final Map<Class<? extends BaseWorker>, WorkerStats> statsWithConstraints = new HashMap<>();

    @Inject
    public WorkerStatsTracker() {
    }

    /**
     * Must be called after the work finishes, since execution time is measured up to now. Example:
     * planned 1000, start 1500 and now 1800 give 500 ms latency and 300 ms execution time. It is
     * synchronized because the maps are plain HashMaps changed by a read, blend and put sequence.
     */
    public synchronized void updateStats(@NonNull Class<? extends BaseWorker> workerClass, @NonNull Data inputData,
                                         long executionStartTimeMillis, int runAttemptCount) {
        if (!isValidInput(inputData)) {
            return;
        }

        String workerId = inputData.getString("worker_id");
        boolean hasConstraints = inputData.getBoolean("has_constraints", false);
        long plannedTriggerTime = inputData.getLong("planned_trigger_time", -999);

        // The -999 default cannot occur once isValidInput has passed, so this only rejects a
        // stored negative time.
        if (plannedTriggerTime < 0L) {
            return;
        }

        long latency = executionStartTimeMillis - plannedTriggerTime;
        long executionTime = System.currentTimeMillis() - executionStartTimeMillis;
        Integer inputDataSize = getInputDataSize(inputData);

        Log2.info("Updating worker statistics [worker=" + workerClass.getSimpleName()
                + ", workerId=" + workerId
                + ", hasConstraints=" + hasConstraints
                + ", inputDataSize=" + inputDataSize + " bytes"
                + ", latency=" + latency + " ms"
                + ", executionTime=" + executionTime + " ms"
                + ", runAttemptCount=" + runAttemptCount + "]");

        WorkerStats stats = getStats(workerClass, hasConstraints);

        stats.addLatency(latency);
        stats.addExecutionTime(executionTime);

        // A null size, meaning serialization failed, or a zero size is not blended into the
        // average.
        if (inputDataSize != null && inputDataSize > 0) {
            stats.addInputDataSize(inputDataSize);
        }

        // Needed for a first sample, where getStats returned a new, unstored object; for an
        // existing entry it puts back the same object.
        putStats(workerClass, hasConstraints, stats);
    }

    public boolean isValidInput(@NonNull Data inputData) {
        return inputData.hasKeyWithValueOfType("worker_id", String.class) &&
                inputData.hasKeyWithValueOfType("has_constraints", Boolean.class) &&
                inputData.hasKeyWithValueOfType("planned_trigger_time", Long.class);
    }

    public Integer getInputDataSize(Data inputData) {
        try {
            // Measures the whole serialized Data, including the three stamp keys.
            byte[] bytes = inputData.toByteArray();
            return bytes.length;
        } catch (IllegalStateException e) {
            return null;
        }
    }

    private WorkerStats getStats(Class<? extends BaseWorker> workerClass, boolean hasConstraints) {
        WorkerStats stats = getStatsMap(hasConstraints).get(workerClass);

        if (stats != null) {
            return stats;
        }

        return new WorkerStats();
    }

    private void putStats(@NonNull Class<? extends BaseWorker> workerClass, boolean hasConstraints,
                          @NonNull WorkerStats statistics) {
        getStatsMap(hasConstraints).put(workerClass, statistics);
    }

    private Map<Class<? extends BaseWorker>, WorkerStats> getStatsMap(boolean hasConstraints) {
        return hasConstraints ? statsWithConstraints : statsWithoutConstraints;
    }

    public void attachInputData(@NonNull WorkSpec workSpec, String workerId) {
        // the planned trigger time accounts for the initial delay of the work
        long currentTime = System.currentTimeMillis();
        // Example: now 10000 with initialDelay 5000 gives 15000; with no delay the planned time is
        // now.
        long plannedTriggerTime = workSpec.initialDelay > 0 ? currentTime + workSpec.initialDelay : currentTime;

        // The existing input is copied first, so the three stamp keys overwrite any keys of the
        // same name. has_constraints is true whenever the constraints differ from
        // Constraints.NONE.
        workSpec.input = new Data.Builder()
                .putAll(workSpec.input)
                .putString("worker_id", workerId)
                .putBoolean("has_constraints", !Constraints.NONE.equals(workSpec.constraints))
                .putLong("planned_trigger_time", plannedTriggerTime)
                .build();
    }
}
