// Stand-in for the mobile-keys reader SDK (BLE/NFC readers and its server can't be had here), written from the project's callers.
package com.selbevia.origo.api.ble;

public class OrigoOpeningResult {
    private final OrigoOpeningType type;
    private final OrigoOpeningStatus status;

    public OrigoOpeningResult(OrigoOpeningType type, OrigoOpeningStatus status) {
        this.type = type;
        this.status = status;
    }

    public OrigoOpeningType getOpeningType() { return type; }

    public OrigoOpeningStatus getOpeningStatus() { return status; }

    @Override
    public String toString() { return type + ":" + status; }
}
