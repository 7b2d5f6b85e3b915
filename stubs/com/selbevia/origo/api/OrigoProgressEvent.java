// Stand-in for the mobile-keys reader SDK (BLE/NFC readers and its server can't be had here), written from the project's callers.
package com.selbevia.origo.api;

public class OrigoProgressEvent {
    public enum ProgressType { MOBILE_KEY_ISSUE, MOBILE_KEY_REVOKE, MOBILE_KEY_UPDATE, ENDPOINT_UPDATE }

    private final ProgressType type;

    public OrigoProgressEvent(ProgressType type) {
        this.type = type;
    }

    public ProgressType progressType() {
        return type;
    }
}
