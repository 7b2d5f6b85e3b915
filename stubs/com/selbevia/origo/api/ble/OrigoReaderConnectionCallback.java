// Stand-in for the mobile-keys reader SDK (BLE/NFC readers and its server can't be had here), written from the project's callers.
// Registers the listener with the reader controller, which reports BLE openings to it.
package com.selbevia.origo.api.ble;

import android.content.Context;

import com.selbevia.origo.api.OrigoMobileKeysApi;

public class OrigoReaderConnectionCallback {
    public OrigoReaderConnectionCallback(Context context) {
    }

    public void registerReceiver(OrigoReaderConnectionListener listener) {
        OrigoMobileKeysApi.getInstance().getOrigiReaderConnectionController().addReaderListener(listener);
    }
}
