package com.gallarix.receiver;

import com.gallarix.core.components.receivers.ApkUpdateReceiver;
import com.gallarix.core.components.receivers.ConnectivityChangeReceiver;

/**
 * Injects a broadcast receiver's fields. BaseBroadcastReceiver gets one from the component the
 * first time a receiver instance handles a broadcast.
 */
public interface ReceiverHandle {
    void injectApkUpdate(ApkUpdateReceiver receiver);

    void injectConnectivity(ConnectivityChangeReceiver receiver);
}
