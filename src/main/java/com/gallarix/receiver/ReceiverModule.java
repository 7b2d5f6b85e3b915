package com.gallarix.receiver;

import android.content.BroadcastReceiver;

import com.gallarix.dagger.Module;

/**
 * The module a ReceiverHandle is created with: it holds the receiver being injected.
 */
@Module
public class ReceiverModule {
    private final BroadcastReceiver receiver;

    public ReceiverModule(BroadcastReceiver receiver) {
        this.receiver = receiver;
    }
}
