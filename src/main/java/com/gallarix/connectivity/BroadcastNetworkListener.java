package com.gallarix.connectivity;

import android.content.ComponentName;
import android.content.Context;

import com.gallarix.core.components.receivers.ConnectivityChangeReceiver;
import com.gallarix.root.SecurityChecker;

/**
 * Before Android 7.0 (N): connectivity broadcasts reach the manifest's ConnectivityChangeReceiver,
 * which is enabled while listening and disabled otherwise.
 */
public class BroadcastNetworkListener implements NetworkChangeStrategy {

    private final Context context;
    private final SecurityChecker utils;

    public BroadcastNetworkListener(Context context, SecurityChecker utils) {
        this.context = context;
        this.utils = utils;
    }

    @Override
    public void startListening() {
        utils.setComponentEnabled(new ComponentName(context, ConnectivityChangeReceiver.class), true);
    }

    @Override
    public void stopListening() {
        utils.setComponentEnabled(new ComponentName(context, ConnectivityChangeReceiver.class), false);
    }
}
