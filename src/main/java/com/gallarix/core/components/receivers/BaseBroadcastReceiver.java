/*
 * Base receiver that lets each instance obtain a ReceiverHandle from the core component once; the
 * flag makes every later call return null, so injection happens a single time per instance.
 */
package com.gallarix.core.components.receivers;

import android.content.BroadcastReceiver;

import com.gallarix.di2.CoreComponentHolder;
import com.gallarix.receiver.ReceiverHandle;
import com.gallarix.receiver.ReceiverModule;

public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

    private boolean handled = false;

    protected ReceiverHandle acquireReceiverHandle() {
        if (handled) {
            return null;
        }
        handled = true;

        return CoreComponentHolder.getCoreComponent().receiverHandle(new ReceiverModule(this));
    }

}
