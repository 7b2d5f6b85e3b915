// Stand-in for the mobile-keys reader SDK (BLE/NFC readers and its server can't be had here), written from the project's callers.
package com.selbevia.origo.api;

import android.content.Context;

import com.selbevia.origo.api.ble.OrigoScanConfiguration;

public class OrigoMobileKeysApi {
    private static OrigoMobileKeysApi instance;
    private OrigoMobileKeys mobileKeys;
    private OrigoReaderConnectionController controller;

    public static synchronized OrigoMobileKeysApi getInstance() {
        if (instance == null) instance = new OrigoMobileKeysApi();
        return instance;
    }

    /** Drops the process-wide state (endpoint, keys, readers), as a fresh app install would. */
    public static synchronized void reset() {
        instance = null;
    }

    public void initialize(Context context, OrigoApiConfiguration apiConfiguration, OrigoScanConfiguration scanConfiguration, String applicationId) {
        if (applicationId == null || applicationId.isEmpty()) {
            throw new IllegalArgumentException("applicationId");
        }
        controller = new OrigoReaderConnectionController(scanConfiguration);
        mobileKeys = new OrigoMobileKeys(apiConfiguration, controller);
    }

    public boolean isInitialized() {
        return mobileKeys != null;
    }

    public OrigoMobileKeys getMobileKeys() {
        if (mobileKeys == null) throw new IllegalStateException("OrigoMobileKeysApi not initialized");
        return mobileKeys;
    }

    public OrigoReaderConnectionController getOrigiReaderConnectionController() {
        if (controller == null) throw new IllegalStateException("OrigoMobileKeysApi not initialized");
        return controller;
    }
}
