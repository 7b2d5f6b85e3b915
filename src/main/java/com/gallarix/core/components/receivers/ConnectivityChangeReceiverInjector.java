/*
 * Static setter that assigns ConnectivityChangeReceiver's package-private bulkDetector field
 * directly, with no null check, relying on sharing that receiver's package.
 */
package com.gallarix.core.components.receivers;

import com.gallarix.dagger.MembersInjector;
import com.gallarix.network.NetworkChangeBulkDetector;

public final class ConnectivityChangeReceiverInjector implements MembersInjector<ConnectivityChangeReceiver> {
  public static void injectBulkDetector(ConnectivityChangeReceiver instance,
      NetworkChangeBulkDetector bulkDetector) {
    instance.bulkDetector = bulkDetector;
  }
}
