// Stand-in for the mobile-keys reader SDK (BLE/NFC readers and its server can't be had here), written from the project's callers.
package com.selbevia.origo.api.hce;

public class OrigoNfcConfiguration {
    public static class Builder {
        public OrigoNfcConfiguration build() { return new OrigoNfcConfiguration(); }
    }
}
