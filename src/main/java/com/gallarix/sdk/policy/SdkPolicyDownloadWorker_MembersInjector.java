package com.gallarix.sdk.policy;

import com.gallarix.dagger.MembersInjector;
import com.gallarix.events.DeviceEventSource;
import com.gallarix.policy.threat.PolicyThreatDetector;
import com.gallarix.server.client.PolicyApiClient;
import com.gallarix.settings.SdkConfig;

public final class SdkPolicyDownloadWorker_MembersInjector implements MembersInjector<SdkPolicyDownloadWorker> {

  public static void injectPolicyThreatDetector(SdkPolicyDownloadWorker instance,
      PolicyThreatDetector policyThreatDetector) {
    instance.policyThreatDetector = policyThreatDetector;
  }

  public static void injectDownloadPolicyClient(SdkPolicyDownloadWorker instance,
      PolicyApiClient downloadPolicyClient) {
    instance.downloadPolicyClient = downloadPolicyClient;
  }

  public static void injectLocalServerService(SdkPolicyDownloadWorker instance,
      DeviceEventSource localServerService) {
    instance.localServerService = localServerService;
  }

  public static void injectSdkConfig(SdkPolicyDownloadWorker instance, SdkConfig sdkConfig) {
    instance.sdkConfig = sdkConfig;
  }
}
