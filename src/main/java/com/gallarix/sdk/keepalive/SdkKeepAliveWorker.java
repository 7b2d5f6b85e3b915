package com.gallarix.sdk.keepalive;

import android.content.Context;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.gallarix.di.WorkerSubcomponent;
import com.gallarix.keepalive.KeepAliveScheduler;
import com.gallarix.sdk.work.BaseSdkWorker;

import javax.inject.Inject;

/**
 * The single keep-alive job KeepAliveScheduler enqueues: it sends one keep-alive request.
 */
public class SdkKeepAliveWorker extends BaseSdkWorker {

    @Inject
    KeepAliveScheduler keepAliveManager;

    public SdkKeepAliveWorker(Context context, WorkerParameters params) {
        super(context, params);
        // Without a running SDK nothing is injected and BaseWorker fails the run.
        WorkerSubcomponent component = createSdkTask();
        if (component != null) {
            component.injectKeepAliveWorker(this);
        }
    }

    /**
     * A failed request is logged by sendKeepAlive and leaves the last-sent time unchanged, so the
     * next scheduleKeepAlive enqueues the job again.
     */
    @Override
    public Result executeWork(Data input) {
        keepAliveManager.sendKeepAlive();
        return Result.success();
    }
}
