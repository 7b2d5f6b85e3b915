// Stand-in for the mobile-keys reader SDK (BLE/NFC readers and its server can't be had here), written from the project's callers.
package com.selbevia.origo.api.ble;

public class OrigoScanConfiguration {
    private final OrigoOpeningTrigger[] triggers;
    private final int lockServiceCode;
    private final boolean allowBackgroundScanning;
    private final OrigoBluetoothMode bluetoothMode;

    private OrigoScanConfiguration(Builder b) {
        triggers = b.triggers;
        lockServiceCode = b.lockServiceCode;
        allowBackgroundScanning = b.allowBackgroundScanning;
        bluetoothMode = b.bluetoothMode;
    }

    public OrigoOpeningTrigger[] getOpeningTriggers() { return triggers; }

    public int getLockServiceCode() { return lockServiceCode; }

    public boolean isAllowBackgroundScanning() { return allowBackgroundScanning; }

    public OrigoBluetoothMode getBluetoothMode() { return bluetoothMode; }

    public static class Builder {
        private final OrigoOpeningTrigger[] triggers;
        private final int lockServiceCode;
        private boolean allowBackgroundScanning;
        private OrigoBluetoothMode bluetoothMode = OrigoBluetoothMode.SINGLE;

        public Builder(OrigoOpeningTrigger[] triggers, int lockServiceCode) {
            this.triggers = triggers;
            this.lockServiceCode = lockServiceCode;
        }

        public Builder setAllowBackgroundScanning(boolean allow) { allowBackgroundScanning = allow; return this; }

        public Builder setBluetoothModeIfSupported(OrigoBluetoothMode mode) { bluetoothMode = mode; return this; }

        public OrigoScanConfiguration build() { return new OrigoScanConfiguration(this); }
    }
}
