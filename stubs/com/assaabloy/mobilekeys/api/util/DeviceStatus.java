// Stand-in for the mobile-keys reader SDK (BLE/NFC readers and its server can't be had here), written from the project's callers.
// Reads the device's BLE / NFC support and state from Android.
package com.assaabloy.mobilekeys.api.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

public class DeviceStatus {
    private final PackageManager packageManager;

    public DeviceStatus(Context context) {
        packageManager = context.getPackageManager();
    }

    public boolean supportsBle() {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean supportsNfc() {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION);
    }

    public boolean bluetoothEnabled(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public boolean nfcEnabled(Context context) {
        NfcAdapter adapter = supportsNfc() ? NfcAdapter.getDefaultAdapter(context) : null;
        return adapter != null && adapter.isEnabled();
    }
}
