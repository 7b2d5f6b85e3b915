package com.gallarix.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.gallarix.core.common.work.BaseWorker;
import com.gallarix.core.common.work.BaseWorker_MembersInjector;
import com.gallarix.worker.WorkerStatsTracker;

import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseWorkerTest {

    public static class ProbeWorker extends BaseWorker {
        static boolean executed;
        static boolean fail;

        public ProbeWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
        }

        void inject() {
            markInjected();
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
        return new ManualWorkerFactory(RuntimeEnvironment.getApplication()).createWorker(ProbeWorker.class);
    }

    @Test
    public void workerWithoutInjectionFailsWithoutRunning() {
        ProbeWorker worker = build();

        assertEquals(ListenableWorker.Result.failure(), worker.doWork());
        assertFalse(ProbeWorker.executed);
    }

    @Test
    public void injectedWorkerRunsAndAThrowIsReportedAsSuccess() {
        // as WorkManager builds it: with input data
        ProbeWorker worker = new ProbeWorker(RuntimeEnvironment.getApplication(), new WorkerParameters(
                UUID.randomUUID(), Data.EMPTY, Collections.emptySet(), null, 0, null, null, null, null, null));
        worker.inject();
        BaseWorker_MembersInjector.injectTracker(worker, new WorkerStatsTracker());

        ProbeWorker.fail = false;
        assertEquals(ListenableWorker.Result.retry(), worker.doWork());

        ProbeWorker.fail = true;
        assertEquals(ListenableWorker.Result.success(), worker.doWork());
    }
}
