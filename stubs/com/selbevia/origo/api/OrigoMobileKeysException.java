// Stand-in for the mobile-keys reader SDK (BLE/NFC readers and its server can't be had here), written from the project's callers.
package com.selbevia.origo.api;

public class OrigoMobileKeysException extends Exception {
    public OrigoMobileKeysException(String message) {
        super(message);
    }
}
