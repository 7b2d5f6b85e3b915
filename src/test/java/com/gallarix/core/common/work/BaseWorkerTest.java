package com.gallarix.core.common.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.testing.TestWorkerBuilder;

import com.gallarix.worker.WorkerStatsTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class BaseWorkerTest {

    public static class ProbeWorker extends BaseWorker {
        static boolean executed;
        static boolean fail;

        public ProbeWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
        }

        @Override
        public Result executeWork(Data input) {
            executed = true;
            if (fail) {
                throw new IllegalStateException("boom");
            }
            return Result.retry();
        }
    }

    private ProbeWorker build() {
        ProbeWorker.executed = false;
        return TestWorkerBuilder.from(RuntimeEnvironment.getApplication(), ProbeWorker.class,
                Executors.newSingleThreadExecutor()).build();
    }

    @Test
    public void workerWithoutInjectionFailsWithoutRunning() {
        ProbeWorker worker = build();

        assertEquals(ListenableWorker.Result.failure(), worker.doWork());
        assertFalse(ProbeWorker.executed);
    }

    @Test
    public void injectedWorkerRunsAndAThrowIsReportedAsSuccess() {
        ProbeWorker worker = build();
        worker.markInjected();
        BaseWorker_MembersInjector.injectTracker(worker, new WorkerStatsTracker());

        ProbeWorker.fail = false;
        assertEquals(ListenableWorker.Result.retry(), worker.doWork());

        ProbeWorker.fail = true;
        assertEquals(ListenableWorker.Result.success(), worker.doWork());
    }
}
