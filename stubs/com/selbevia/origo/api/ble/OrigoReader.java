// Stand-in for the mobile-keys reader SDK (BLE/NFC readers and its server can't be had here), written from the project's callers.
// A BLE reader in range; tests and the example add them to the reader controller.
package com.selbevia.origo.api.ble;

public class OrigoReader {
    private final String name;
    private final String address;
    private final int rssi;
    public boolean isFavorite;

    public OrigoReader(String name, String address, int rssi) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
    }

    public String getName() { return name; }

    public String getAddress() { return address; }

    public int rssi() { return rssi; }

    @Override
    public String toString() { return name + "(" + address + ", " + rssi + " dBm)"; }
}
