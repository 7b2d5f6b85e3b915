/*
 * Debounces bursts of network callbacks. The first event schedules this runnable on the main
 * looper two seconds later, further events while it is pending are counted, and run clears the
 * count and calls handleNetworkChange once. pendingEventCount, shared by onNetworkEvent and run,
 * decides whether an event schedules, is ignored or reschedules.
 */
package com.gallarix.network;

import android.os.Handler;
import android.os.Looper;

import com.gallarix.log.Log2;
import com.gallarix.log.LogTag;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * This class serves the purpose of detecting "bulk" network events, handling them once the network has stabilized.
 */
public class NetworkChangeBulkDetector implements Runnable {
    private static final long DELAY_MILLIS = TimeUnit.SECONDS.toMillis(2);

    private final Handler mainHandler;
    private final ConnectivityChangeHandler connectivityChangeHandler;
    private int pendingEventCount;

    @Inject
    public NetworkChangeBulkDetector(ConnectivityChangeHandler connectivityChangeHandler) {
        this.connectivityChangeHandler = connectivityChangeHandler;
        this.pendingEventCount = 0;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Example: events at 0, 0.5, 1.0 and 1.5 s. The first posts run for 2.0 s, the second and
     * third (count 1 and 2) are ignored, and the fourth (count 3) cancels and reposts for 3.5 s.
     * Each later event pushes the run back another two seconds.
     */
    public void onNetworkEvent() {
        if (pendingEventCount == 0) {
            mainHandler.postDelayed(this, DELAY_MILLIS);
        } else  {
            if (pendingEventCount == 1 || pendingEventCount == 2) {
                Log2.info(LogTag.NETWORK, String.format(
                        "Received event less than %s millis ago, ignoring..", DELAY_MILLIS));
            } else {
                mainHandler.removeCallbacks(this);
                mainHandler.postDelayed(this, DELAY_MILLIS);
                Log2.info(LogTag.NETWORK, "Bulk detected, resetting the delay");
            }
        }

        pendingEventCount++;
    }

    @Override
    public void run() {
        // Reset before handling, so an event arriving after this starts a new window.
        pendingEventCount = 0;
        Log2.info(LogTag.NETWORK, "Network stabilized, invoking handling logic");
        connectivityChangeHandler.handleNetworkChange();
    }
}
