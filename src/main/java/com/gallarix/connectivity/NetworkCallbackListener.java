package com.gallarix.connectivity;

import android.net.ConnectivityManager;
import android.net.Network;

import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.log.Log2;
import com.gallarix.log.LogTag;
import com.gallarix.network.NetworkChangeBulkDetector;

/**
 * Android 7.0 (N) and later: a default-network callback on the ConnectivityManager. Each change of
 * the default network is handed to the bulk detector, which handles it once the network settles.
 */
public class NetworkCallbackListener extends ConnectivityManager.NetworkCallback implements NetworkChangeStrategy {

    private final ConnectivityManager connectivityManager;
    private final NetworkUtils networkUtils;
    private final NetworkChangeBulkDetector networkChangeBulkDetector;

    public NetworkCallbackListener(ConnectivityManager connectivityManager, NetworkUtils networkUtils,
                                   NetworkChangeBulkDetector networkChangeBulkDetector) {
        this.connectivityManager = connectivityManager;
        this.networkUtils = networkUtils;
        this.networkChangeBulkDetector = networkChangeBulkDetector;
    }

    @Override
    public void startListening() {
        connectivityManager.registerDefaultNetworkCallback(this);
    }

    @Override
    public void stopListening() {
        connectivityManager.unregisterNetworkCallback(this);
    }

    @Override
    public void onAvailable(Network network) {
        Log2.info(LogTag.NETWORK, "network available: " + networkUtils.getNetworkType(network));
        networkChangeBulkDetector.onNetworkEvent();
    }

    @Override
    public void onLost(Network network) {
        Log2.info(LogTag.NETWORK, "network lost");
        networkChangeBulkDetector.onNetworkEvent();
    }
}
