// Stand-in for the mobile-keys reader SDK (BLE/NFC readers and its server can't be had here), written from the project's callers.
// Registers the listener with the reader controller, which reports NFC (HCE) sessions to it.
package com.selbevia.origo.api.hce;

import android.content.Context;

import com.selbevia.origo.api.OrigoMobileKeysApi;

public class OrigoHceConnectionCallback {
    public OrigoHceConnectionCallback(Context context) {
    }

    public void registerReceiver(OrigoHceConnectionListener listener) {
        OrigoMobileKeysApi.getInstance().getOrigiReaderConnectionController().addHceListener(listener);
    }
}
