package com.gallarix.sdk.policy;

import android.content.Context;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.gallarix.di.WorkerSubcomponent;
import com.gallarix.events.DeviceEventSource;
import com.gallarix.log.Log2;
import com.gallarix.log.LogTag;
import com.gallarix.policy.threat.PolicyThreatDetector;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.sdk.policy.model.Policy;
import com.gallarix.sdk.work.BaseSdkWorker;
import com.gallarix.server.client.PolicyApiClient;
import com.gallarix.server.client.VersionedPayload;
import com.gallarix.settings.SdkConfig;

import java.util.Set;

import javax.inject.Inject;

/**
 * The policy download job PolicyDownloadScheduler enqueues (one-time and periodic): downloads the
 * policy from the server, stores it and applies its configuration, then tells the device event
 * listeners what changed.
 */
public class SdkPolicyDownloadWorker extends BaseSdkWorker {

    @Inject
    PolicyThreatDetector policyThreatDetector;

    @Inject
    PolicyApiClient downloadPolicyClient;

    @Inject
    DeviceEventSource localServerService;

    @Inject
    SdkConfig sdkConfig;

    public SdkPolicyDownloadWorker(Context context, WorkerParameters params) {
        super(context, params);
        // Without a running SDK nothing is injected and BaseWorker fails the run.
        WorkerSubcomponent component = createSdkTask();
        if (component != null) {
            component.injectPolicyDownloadWorker(this);
        }
    }

    /**
     * A failed download (server error, refused authorization, unreadable policy) is reported as a
     * configuration failure and changes nothing stored.
     */
    @Override
    public Result executeWork(Data input) {
        Log2.info(LogTag.POLICY, "Downloading policy");
        Set<String> changes;
        try {
            Policy policy = downloadPolicyClient.clientSideInvoke(new VersionedPayload(), "");
            changes = policyThreatDetector.applyPolicy(policy);
        } catch (Exception e) {
            Log2.error(LogTag.POLICY, "Policy download failed", e);
            localServerService.notifyConfigurationFailed();
            return Result.failure();
        }

        sdkConfig.setLong(ConfigPersistenceManager.LongConfigKey.POLICY_LAST_DOWNLOADED, System.currentTimeMillis());
        Log2.info(LogTag.POLICY, "Policy applied [changes=" + changes + "]");
        localServerService.dispatchComponentsChanged(true, changes);
        return Result.success();
    }
}
