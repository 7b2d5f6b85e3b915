/*
 * Bound service whose binder runs one on-device detection pass and returns the outcome as a Bundle
 * with an int result and a string description. onCreate builds OnDeviceDetection with logger and
 * tracker callbacks that discard everything, so the caller learns the outcome only from the
 * MagiskHide status that NativeCallbacks.onEvent stores. detect clears that status, loads the
 * native library, then reads the status back. Result 0 carries the native message, 1 carries no
 * description, and 2 carries a reason string.
 */
package com.velrino.odd;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Pair;

import com.gallarix.core.common.odd.IOddService;

public class OddService extends Service{
    private OnDeviceDetection onDeviceDetection;

    // result codes: 0 = detected, 1 = not detected, 2 = failed
    private final IOddService.Stub binder = new IOddService.Stub() {
        @Override
        public synchronized Bundle detect() {
            if (onDeviceDetection.isLibraryLoaded()) {
                // Once the library reports as loaded, detect returns failure without loading it
                // again.
                return createBundle(2, "ALREADY_LOADED");
            }

            try {
                // Cleared first so a status left over from an earlier run is not taken as this
                // run's result.
                NativeCallbacks.clearLastMagiskHideStatus();
                onDeviceDetection.loadLibrary();
                Pair<NativeCallbacks.RunType, String> status = NativeCallbacks.getLastMagiskHideStatus();

                if (status == null ) {
                    return createBundle(2,"NO_RESULT");
                } else if (status.first == NativeCallbacks.RunType.MAGISK_FOUND) {
                    return createBundle(0, status.second);
                } else if (status.first == NativeCallbacks.RunType.MAGISK_NOT_FOUND) {
                    return createBundle(1, null);
                } else {
                    return createBundle(2, "UNKNOWN_TYPE");
                }
            } catch (Exception e) {
                // An exception from loading is turned into a failure Bundle instead of reaching
                // the binder caller.
                return createBundle(2, "INVOCATION_FAILED");
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Context applicationContext = getApplicationContext();
        // Empty callbacks silence logging and tracking for this service; the MagiskHide status is
        // still recorded by NativeCallbacks.
        LoggerCallbacks noLogs = new LoggerCallbacks() {
            @Override
            public void verbose(String s) {

            }

            @Override
            public void info(String s) {

            }

            @Override
            public void warning(String s) {

            }

            @Override
            public void error(String s) {

            }

            @Override
            public void error(String s, Throwable throwable) {

            }
        };
        TrackerCallbacks noTracks = new TrackerCallbacks() {
            @Override
            public void reportDebuggingDetection(NativeCallbacks.RunType runType) {

            }

            @Override
            public void reportAntiEmulation(NativeCallbacks.AntiEmulationException e) {

            }

            @Override
            public void reportOddAnalysisWithoutYaraRules() {

            }

            @Override
            public void reportYaraRuleParsingError(YaraRuleType yaraRuleType, String s) {

            }
        };
        onDeviceDetection = new OnDeviceDetection(applicationContext, noLogs , noTracks);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private  static Bundle createBundle(int result, String description) {
        Bundle bundle = new Bundle();
        bundle.putInt("result", result);
        bundle.putString("description", description);
        return bundle;
    }
}
