/*
 * Chooses how connectivity events are received from the Android version and wraps that choice in
 * register and unregister. From API 24 (N) a NetworkCallbackListener built on ConnectivityManager
 * and NetworkUtils forwards events to the bulk detector. Older versions use
 * BroadcastNetworkListener, which gets only the context and SecurityChecker, so the bulk detector
 * is not used there.
 */
package com.gallarix.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import com.gallarix.connectivity.BroadcastNetworkListener;
import com.gallarix.connectivity.NetworkCallbackListener;
import com.gallarix.connectivity.NetworkChangeStrategy;
import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.log.Log2;
import com.gallarix.log.LogTag;
import com.gallarix.root.SecurityChecker;

import javax.inject.Inject;

public class NetworkChangeListener {

    private final NetworkChangeStrategy listener;

    @Inject
    public NetworkChangeListener(Context context, SecurityChecker utils, NetworkUtils networkUtils,
                                 ConnectivityManager connectivityManager, NetworkChangeBulkDetector networkChangeBulkDetector) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            listener = new NetworkCallbackListener(connectivityManager, networkUtils, networkChangeBulkDetector);
        } else {
            listener = new BroadcastNetworkListener(context, utils);
        }
    }

    /**
     * registers the connectivity event listener.
     */
    public void register() {
        try {
            Log2.info(LogTag.NETWORK, "registering connectivity listener");
            // Failures are logged and swallowed, so the caller cannot tell whether listening
            // started.
            listener.startListening();
        } catch (Exception ex) {
            Log2.error(LogTag.NETWORK, "error register connectivity listener", ex);
        }
    }

    /**
     * unregisters the connectivity event listener.
     */
    public void unregister() {
        try {
            Log2.info(LogTag.NETWORK, "unregister connectivity listener");
            // Errors are logged and swallowed as in register.
            listener.stopListening();
        } catch (Exception ex) {
            Log2.error(LogTag.NETWORK, "error unregister connectivity listener", ex);
        }
    }
}
