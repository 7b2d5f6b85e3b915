// Stand-in for the mobile-keys reader SDK (BLE/NFC readers and its server can't be had here), written from the project's callers.
package com.selbevia.origo.api;

public interface OrigoMobileKeysProgressCallback {
    void handleMobileKeysTransactionProgress(OrigoProgressEvent event);
}
