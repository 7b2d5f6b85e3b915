package com.gallarix.core.components.receivers;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.gallarix.log.Log2;
import com.gallarix.log.LogTag;
import com.gallarix.network.NetworkChangeBulkDetector;
import com.gallarix.receiver.ReceiverHandle;

import javax.inject.Inject;

/**
 * Before Android 7.0 (N) network changes arrive here as CONNECTIVITY_ACTION broadcasts, while
 * BroadcastNetworkListener keeps this receiver enabled. Each one goes to the bulk detector, which
 * handles the change once the network settles.
 */
public class ConnectivityChangeReceiver extends BaseBroadcastReceiver {

    @Inject
    NetworkChangeBulkDetector bulkDetector;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if ((context == null) || (intent == null)
                || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }

        ReceiverHandle handle = acquireReceiverHandle();
        if (handle != null) {
            handle.injectConnectivity(this);
        }

        Log2.info(LogTag.NETWORK, "connectivity changed");
        bulkDetector.onNetworkEvent();
    }
}
