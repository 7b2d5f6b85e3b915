/*
 * Lets a worker build its injection component from the process-wide core component. Building the
 * component also marks the worker as injected, which BaseWorker.doWork requires before it runs any
 * work.
 */
package com.gallarix.core.common.work;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.gallarix.di2.CoreComponentHolder;
import com.gallarix.injection.WorkComponent;
import com.gallarix.injection.WorkerModule;

public abstract class BaseCoreWorker extends BaseWorker {

    public BaseCoreWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Creates the worker injector
     */
    protected WorkComponent createComponent() {
        // The flag is set before the component is built, so a second call throws from markInjected
        // and no second component is made.
        markInjected();
        return CoreComponentHolder.getCoreComponent().workComponent(new WorkerModule(this));
    }
}
