/*
 * Runs a one-off device scan over a set of detection types and reports one status per type to an
 * AppProtectScanCallback. scan() seeds every requested type with TIMEOUT, marks disabled or
 * unauthorized types at once, and hands each remaining type's worker to a shared pool of ten
 * threads. Each finished worker overwrites its type's entry and counts down a latch sized to the
 * number of requested types. A separate task on the same pool waits on that latch up to the
 * timeout and then turns the map into the result list, so a type whose worker has not finished is
 * reported as TIMEOUT. The map is synchronized because workers write to it from pool threads while
 * the waiting task reads it.
 */
package com.gallarix.sdk;

import static com.gallarix.sdk.AppProtectScanResult.Status.FAILURE;
import static com.gallarix.sdk.AppProtectScanResult.Status.NOT_SUPPORTED;
import static com.gallarix.sdk.AppProtectScanResult.Status.SUCCESS;
import static com.gallarix.sdk.AppProtectScanResult.Status.TIMEOUT;
import static com.gallarix.sdk.AppProtectScanResult.Status.UNAUTHORIZED;

import androidx.work.Data;
import androidx.work.ListenableWorker;

import com.gallarix.appscan2.AppListProcessorManager;
import com.gallarix.core.app_processor.AppListProcessorWorker;
import com.gallarix.core.common.work.BaseWorker;
import com.gallarix.core.device.properties.DevicePropertiesWorker;
import com.gallarix.core.mitm.MitmDetectionWorker;
import com.gallarix.core.root.RootDetectionWorker;
import com.gallarix.deviceproperties.DevicePropertiesScheduler;
import com.gallarix.detection.DetectionTypesConfig;
import com.gallarix.events2.EventRecorder;
import com.gallarix.log.Log2;
import com.gallarix.log.LogTag;
import com.gallarix.network2.MitmDetectorBase;
import com.gallarix.rootdetection.RootDetectionManager;
import com.gallarix.root.Preconditions2;
import com.gallarix.sdk.callbacks.AppProtectBroadcastDispatcher;
import com.gallarix.sdk.callbacks.AppProtectScanCallback;
import com.gallarix.settings.SdkConfig;
import com.gallarix.work.WorkScheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

final class AppProtectScanner {

    @Inject SdkConfig persistenceManager;
    @Inject MitmDetectorBase wifiMitmManager;
    @Inject RootDetectionManager rootDetectionManager;
    @Inject DevicePropertiesScheduler deviceInfoManager;
    @Inject AppListProcessorManager appListProcessorManager;
    @Inject EventRecorder workingIndicator;
    @Inject AppProtectBroadcastDispatcher broadcastDispatcher;
    @Inject WorkScheduler workManagerAdapter;

    /**
     * Shared by every scan of this instance. Each enabled type takes one thread while its worker
     * runs, and each scan's waiting task holds another until the latch opens or the wait times
     * out.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(10);

    @Inject
    public AppProtectScanner() {
    }

    /**
     * Returns as soon as the tasks are queued, and the callback fires later from a pool thread. A
     * detection type without a case makes isDetectionEnabled throw IllegalArgumentException here
     * on the caller's thread, after workers for earlier types may already be queued and before the
     * waiting task is queued.
     */
    public void scan(
            final AppProtectScanCallback callback,
            final int timeout,
            final TimeUnit timeUnit,
            final boolean isSdkAuthorized,
            final AppProtectDetectionType... detectionTypes) {

        // The id only tags log lines, so that the lines of concurrent scans can be told apart.
        final String scanId = UUID.randomUUID().toString();
        final long scanStartedAt = System.currentTimeMillis();

        Log2.info(LogTag.SDK_SCANS,
                "Start scan [" +
                        "scanId=" + scanId + ", " +
                        "timeout=" + timeout + ", " +
                        "timeUnit=" + timeUnit + ", " +
                        "detectionTypes=" + Arrays.toString(detectionTypes) + ", " +
                        "ready=" + isSdkAuthorized +
                        "]");

        final DetectionTypesConfig detectionTypesConfig = persistenceManager.getDetectionTypesConfig();

        // If there are no detection types specified, we add all of them
        AppProtectDetectionType[] selectedDetectionTypes = detectionTypes.length == 0 ? AppProtectDetectionType.values() : detectionTypes;

        // Wait for all tasks to complete
        final CountDownLatch allTasksCompleted = new CountDownLatch(selectedDetectionTypes.length);

        // Prepare a map that holds the results for each task
        final Map<AppProtectDetectionType, AppProtectScanResult.Status> results = Collections.synchronizedMap(new HashMap<>());
        // A type whose worker has not finished when the wait ends keeps this TIMEOUT entry.
        // Duplicate types collapse to one map key but each still counts toward the latch. Example:
        // ROOT passed twice gives a latch of 2, one map entry and two workers writing the same
        // key.
        for (AppProtectDetectionType detectionType : selectedDetectionTypes) {
            results.put(detectionType, TIMEOUT);
        }

        for (AppProtectDetectionType detectionType : selectedDetectionTypes) {

            // When the SDK is not authorized, every type gets UNAUTHORIZED, disabled ones
            // included, because the status is picked from isSdkAuthorized alone.
            if (!isDetectionEnabled(detectionType, detectionTypesConfig) || !isSdkAuthorized) {

                // If the detection type is not enabled, then the result is NOT_SUPPORTED

                // If SDK is not authorized, the SDK is not ready to start
                // scans, and therefore the result is UNAUTHORIZED
                results.put(detectionType, isSdkAuthorized ? NOT_SUPPORTED : UNAUTHORIZED);

                // No need to block, this task has completed
                allTasksCompleted.countDown();

            } else {

                // workerClassFor switches over the same four types as isDetectionEnabled, so a
                // type that got past that check always has a worker class.
                Class<? extends BaseWorker> workerClass = workerClassFor(detectionType);

                submitWorker(scanId, allTasksCompleted, detectionType, results, workerClass);

            }

        }

        // The waiting task runs on the pool rather than on the caller's thread, so scan() itself
        // never blocks, even when no timeout is given.
        executor.execute(() -> finishScan(allTasksCompleted, scanId, timeout, timeUnit, scanStartedAt, results, callback));

    }

    /**
     * Reads the map once the wait ends. A worker that finishes later still writes its status, but
     * that value is not in the list already handed to the callback. With a null callback the scan
     * still runs and logs its results, and nobody is notified.
     */
    private void finishScan(final CountDownLatch countDownLatch, final String scanId, final int timeout, final TimeUnit timeUnit, final long scanStartedAt, final Map<AppProtectDetectionType, AppProtectScanResult.Status> results, final AppProtectScanCallback callback) {

        awaitLatch(countDownLatch, scanId, timeout, timeUnit);

        long elapsedTime = System.currentTimeMillis() - scanStartedAt;

        // All detectors either completed or got timeout - return to caller
        Log2.info(LogTag.SDK_SCANS,
                "Got scan results for scan [" +
                        "scanId=" + scanId + ", " +
                        "took=" + elapsedTime + "ms, " +
                        "results=" + results +
                        "]");

        if (callback != null) {
            callback.onScanCompleted(collectResults(results));
        }

    }

    /**
     * A timeout of zero or less, or a null unit, waits without limit. A timeout and an
     * interruption both only log and return, so finishScan reports whatever the map holds at that
     * moment, with unfinished types left as TIMEOUT.
     */
    private void awaitLatch(final CountDownLatch countDownLatch, final String scanId, final int timeout, final TimeUnit unit) {

        try {

            // If no unit or timeout specified, we wait as much as needed
            if (timeout <= 0 || unit == null) {
                countDownLatch.await();
            } else {
                if (!countDownLatch.await(timeout, unit)) {
                    Log2.info(LogTag.SDK_SCANS, "Got timeout for scan [scanId=" + scanId + "]");
                }
            }

        } catch (InterruptedException e) {
            Log2.error(LogTag.SDK_SCANS, "Scan waiting thread interrupted [scanId=" + scanId + "]", e);
        }

    }

    /**
     * Builds one result per map key; the list follows HashMap iteration order, not the order in
     * which the types were requested.
     */
    private List<AppProtectScanResult> collectResults(final Map<AppProtectDetectionType, AppProtectScanResult.Status> resultsMap) {

        final List<AppProtectScanResult> results = new ArrayList<>();

        for (Map.Entry<AppProtectDetectionType, AppProtectScanResult.Status> entry : resultsMap.entrySet()) {
            final AppProtectDetectionType type = entry.getKey();
            final AppProtectScanResult.Status status = entry.getValue();
            final AppProtectScanResult result = new AppProtectScanResult(type, status);
            results.add(result);
        }

        return results;
    }

    /**
     * Maps each detection type to its switch in the stored config; a type without a case throws
     * IllegalArgumentException.
     */
    private boolean isDetectionEnabled(final AppProtectDetectionType detectionType, final DetectionTypesConfig detectionTypesConfig) {
        switch (detectionType) {
            case ROOT:
                return detectionTypesConfig.isRootEnabled();
            case APP:
                return detectionTypesConfig.isAppsEnabled();
            case NETWORK:
                return detectionTypesConfig.isNetworkEnabled();
            case DEVICE_SETTINGS:
                return detectionTypesConfig.isPropertiesEnabled();
            default:
                throw new IllegalArgumentException("Cannot determine if detection type is enabled: " + detectionType);
        }
    }

    private Class<? extends BaseWorker> workerClassFor(final AppProtectDetectionType detectionType) {
        switch (detectionType) {
            case ROOT:
                return RootDetectionWorker.class;
            case APP:
                return AppListProcessorWorker.class;
            case NETWORK:
                return MitmDetectionWorker.class;
            case DEVICE_SETTINGS:
                return DevicePropertiesWorker.class;
            default:
                throw new IllegalArgumentException("No worker class for detection type: " + detectionType);
        }
    }

    /**
     * A null worker from createWorker, a Throwable from executeWork and a Result that is not
     * Success, such as Retry or Failure, all leave the status at FAILURE. The put and countDown
     * come after the try, so a worker that throws still records its status and releases its share
     * of the latch.
     */
    private void submitWorker(final String scanId, final CountDownLatch countDownLatch, final AppProtectDetectionType detectionType, final Map<AppProtectDetectionType, AppProtectScanResult.Status> results, final Class<? extends BaseWorker> workerClass) {

        executor.execute(() -> {

            AppProtectScanResult.Status status = FAILURE;

            try {

                // Create a worker for the detection type
                BaseWorker worker = Preconditions2.requireNonNull(workManagerAdapter.createWorker(workerClass), "worker");

                // executeWork returns its Result directly, so this pool thread stays occupied for
                // the whole run of the worker.
                ListenableWorker.Result workStatus = worker.executeWork(Data.EMPTY);

                if (workStatus instanceof ListenableWorker.Result.Success) {
                    status = SUCCESS;
                }

            } catch (Throwable e) {
                Log2.error(LogTag.SDK_SCANS, "Failed to execute worker for scan [scanId=" + scanId + ", workerClass=" + workerClass.getSimpleName() + "]", e);
            }

            Log2.info(LogTag.SDK_SCANS, "Got result for worker [scanId=" + scanId + ", workerClass=" + workerClass.getSimpleName() + ", status=" + status + "]");

            // Save the result to the results map, for when all workers are done, or the caller times out
            results.put(detectionType, status);

            countDownLatch.countDown();

        });

    }

}
