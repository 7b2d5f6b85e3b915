/*
 * Base class for background workers that take their dependencies from the SDK component.
 * createSdkTask returns null while the SDK singleton is absent. Otherwise it marks the worker
 * injected, then builds a worker subcomponent bound to this worker.
 */
package com.gallarix.sdk.work;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.gallarix.core.common.work.BaseWorker;
import com.gallarix.di.WorkerSubcomponent;
import com.gallarix.injection.WorkerModule;
import com.gallarix.sdk.AppProtectSdk;

public abstract class BaseSdkWorker extends BaseWorker {

    public BaseSdkWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    protected WorkerSubcomponent createSdkTask() {
        AppProtectSdk appProtectSdk = AppProtectSdk.getInstance();
        if (appProtectSdk == null) {
            return null;
        }
        markInjected();
        return appProtectSdk.getSdkComponent().createWorkerSubcomponent(new WorkerModule(this));
    }
}
