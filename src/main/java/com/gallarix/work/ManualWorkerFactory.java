/*
 * Builds worker objects by reflection, outside WorkManager, using the injected Context. One
 * WorkerParameters instance is filled with null, empty and zero values and given to every worker
 * created.
 */
package com.gallarix.work;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.gallarix.core.common.work.BaseWorker;
import com.gallarix.log.Log2;

import java.lang.reflect.Constructor;
import java.util.Collections;

import javax.inject.Inject;

/**
 * Helper class for manually initializing workers.
 */
public class ManualWorkerFactory {
    private final Context context;
    /**
     * The same instance is shared by every worker this factory creates.
     */
    private final WorkerParameters workerParameters =
            new WorkerParameters(
                    null, null, Collections.emptySet(), null,
                    0, null, null, null, null, null);

    @Inject
    public ManualWorkerFactory(Context context) {
        this.context = context;
    }

    <T extends BaseWorker> T createWorker(Class<T> workerClass) {
        T result = null;
        try {
            // The worker class needs a declared (Context, WorkerParameters) constructor. Any
            // failure, such as a missing constructor or an exception thrown inside it, is logged
            // and results in null.
            Constructor<T> constructor = workerClass.getDeclaredConstructor(Context.class, WorkerParameters.class);
            result = constructor.newInstance(context, workerParameters);
        } catch (Throwable t) {
            Log2.error("Failed to instantiate the following worker with reflection: " + workerClass.getName(), t);
        }
        return result;
    }

}
