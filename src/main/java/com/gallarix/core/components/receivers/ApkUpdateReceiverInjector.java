/*
 * Static setters that write each of ApkUpdateReceiver's three package-private @Inject fields
 * directly, one per method, with no null checks; they work because this class shares the
 * receiver's package.
 */
package com.gallarix.core.components.receivers;

import com.gallarix.appscan.BulkDetector;
import com.gallarix.appscan2.AppListProcessorManager;
import com.gallarix.dagger.MembersInjector;
import com.gallarix.events.DeviceEventSource;

public final class ApkUpdateReceiverInjector implements MembersInjector<ApkUpdateReceiver> {
  public static void injectBulkDetector(ApkUpdateReceiver instance, BulkDetector bulkDetector) {
    instance.bulkDetector = bulkDetector;
  }

  public static void injectAppListProcessor(ApkUpdateReceiver instance,
      AppListProcessorManager appListProcessor) {
    instance.appListProcessor = appListProcessor;
  }

  public static void injectLocalServerService(ApkUpdateReceiver instance,
      DeviceEventSource localServerService) {
    instance.localServerService = localServerService;
  }
}
