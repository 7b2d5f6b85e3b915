/*
 * Child graph built from a WorkerModule through AppComponent.createWorkerSubcomponent; it fills
 * the injected members of the policy-download and keep-alive SDK workers.
 */
package com.gallarix.di;

import com.gallarix.dagger.Subcomponent;
import com.gallarix.sdk.keepalive.SdkKeepAliveWorker;
import com.gallarix.sdk.policy.SdkPolicyDownloadWorker;
import com.gallarix.injection.WorkerModule;

@Subcomponent(
        modules = {WorkerModule.class}
)
public interface WorkerSubcomponent {

  void injectPolicyDownloadWorker(SdkPolicyDownloadWorker sdkPolicyDownloadWorker);

  void injectKeepAliveWorker(SdkKeepAliveWorker sdkKeepAliveWorker);

}
