// Stand-in for the mobile-keys reader SDK (BLE/NFC readers and its server can't be had here), written from the project's callers.
// Readers "in range" are the ones a test or the example adds; while BLE scanning runs they are
// listed, and an opening at one of them is reported to the registered listeners.
package com.selbevia.origo.api;

import android.app.Notification;

import com.selbevia.origo.api.ble.OrigoOpeningResult;
import com.selbevia.origo.api.ble.OrigoOpeningStatus;
import com.selbevia.origo.api.ble.OrigoOpeningType;
import com.selbevia.origo.api.ble.OrigoReader;
import com.selbevia.origo.api.ble.OrigoReaderConnectionListener;
import com.selbevia.origo.api.ble.OrigoScanConfiguration;
import com.selbevia.origo.api.hce.OrigoHceConnectionListener;

import java.util.ArrayList;
import java.util.List;

public class OrigoReaderConnectionController {
    private final OrigoScanConfiguration scanConfiguration;
    private final List<OrigoReader> readersInRange = new ArrayList<>();
    private final List<OrigoReaderConnectionListener> readerListeners = new ArrayList<>();
    private final List<OrigoHceConnectionListener> hceListeners = new ArrayList<>();
    private boolean scanning;
    private boolean hceEnabled;
    private Notification foregroundNotification;
    private int keyCount;

    OrigoReaderConnectionController(OrigoScanConfiguration scanConfiguration) {
        this.scanConfiguration = scanConfiguration;
    }

    void setKeyCount(int keyCount) { this.keyCount = keyCount; }

    public void addReaderListener(OrigoReaderConnectionListener l) { readerListeners.add(l); }

    public void addHceListener(OrigoHceConnectionListener l) { hceListeners.add(l); }

    public OrigoScanConfiguration getScanConfiguration() { return scanConfiguration; }

    public void enableHce() { hceEnabled = true; }

    public void disableHce() { hceEnabled = false; }

    public void startScanning() { scanning = true; foregroundNotification = null; }

    public void startForegroundScanning(Notification notification) {
        scanning = true;
        foregroundNotification = notification;
    }

    public void stopScanning() { scanning = false; foregroundNotification = null; }

    public boolean isScanning() { return scanning; }

    public boolean isHceEnabled() { return hceEnabled; }

    public Notification getForegroundNotification() { return foregroundNotification; }

    /** A reader comes into range. */
    public void addReader(OrigoReader reader) { readersInRange.add(reader); }

    public List<OrigoReader> listReaders() {
        return scanning ? new ArrayList<>(readersInRange) : new ArrayList<>();
    }

    /** The user presents the phone at a reader in range over BLE. */
    public void openReader(OrigoReader reader, OrigoOpeningType type) {
        if (!scanning || !readersInRange.contains(reader)) return;
        if (keyCount == 0) {
            for (OrigoReaderConnectionListener l : readerListeners) l.onReaderConnectionFailed(reader, type, OrigoOpeningStatus.NO_KEY);
            return;
        }
        for (OrigoReaderConnectionListener l : readerListeners) l.onReaderConnectionOpened(reader, type);
        for (OrigoReaderConnectionListener l : readerListeners) l.onReaderConnectionClosed(reader, new OrigoOpeningResult(type, OrigoOpeningStatus.SUCCESS));
    }

    /** The user taps the phone on an NFC reader. */
    public void tapNfc() {
        if (!hceEnabled || keyCount == 0) return;
        for (OrigoHceConnectionListener l : hceListeners) l.onHceSessionOpened();
        for (OrigoHceConnectionListener l : hceListeners) l.onHceSessionClosed(0);
    }
}
