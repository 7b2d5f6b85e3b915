/*
 * Tracks an exponential backoff for a server that is down, keeping the last failure time and the
 * current delay in preferences under fixed names. getServerDownDelay records a new failure: it
 * doubles the stored delay, or restarts it at one or two minutes, and stamps the current time.
 * getServerDownState only reads those values and reports whether the delay since the last failure
 * is still running. resetServerDownTimestamps zeroes the timestamps, so the next failure restarts
 * from a base delay.
 */
package com.gallarix.preferences;

import android.content.SharedPreferences;

import com.gallarix.backoff.ApkUpdateHandler;
import com.gallarix.backoff.BackoffState;
import com.gallarix.root.TextCipher;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class ServerDownBackoff extends EncryptedPreferences implements ApkUpdateHandler {

    /**
     * 40 minutes is 2,400,000 ms. A doubled delay that reaches this limit restarts from the base.
     */
    protected final static long maxDelayMillis = TimeUnit.MINUTES.toMillis(40);

    @Inject
    public ServerDownBackoff(final SharedPreferences timeoutPrefs, TextCipher cryptor) {
        super(timeoutPrefs, cryptor);
    }

    /**
     * Example: starting at 60,000 ms, successive calls return 120,000, 240,000, 480,000, 960,000
     * and 1,920,000. Doubling again gives 3,840,000, which is at least the 40-minute limit, so the
     * delay restarts at one or two minutes. A timestamp of 0 always starts from a fresh base.
     */
    private long computeBackoffDelay(final String delayTimestampName, final String delayName) {
        long currentTime = System.currentTimeMillis();
        long previousServerDownTimestamp = prefs.getLong(delayTimestampName, 0);
        long currentDelay = prefs.getLong(delayName, randomBaseDelay());
        long newDelay;
        // No previous server-down timestamp: start with a base delay
        if (previousServerDownTimestamp == 0) {
            newDelay = randomBaseDelay();
        } else {
            newDelay = currentDelay * 2;
            // If beyond max delay, reset the delay to start over
            if (newDelay >= maxDelayMillis) {
                newDelay = randomBaseDelay();
            }
        }
        writeLong(delayName, newDelay);
        writeLong(delayTimestampName, currentTime);
        return newDelay;
    }

    private void resetTimestamp(final String timeStampName) {
        writeLong(timeStampName, 0L);
    }

    @Override
    public BackoffState getServerDownState() {
        return buildServerDownState("server_down_timestamp", "server_down_delay");
    }

    @Override
    public long getServerDownDelay() {
        return computeBackoffDelay("server_down_timestamp", "server_down_delay");
    }

    @Override
    public void resetServerDownTimestamps() {
        // The stored delay is left alone; computeBackoffDelay ignores it once the timestamp is 0.
        resetTimestamp("server_down_timestamp");
        resetTimestamp("server_partially_down_timestamp");
    }

    private BackoffState buildServerDownState(final String delayTimestampName, final String delayName) {
        BackoffState state = new BackoffState();
        long currentTimestamp = System.currentTimeMillis();
        long previousServerDownTimestamp = prefs.getLong(delayTimestampName, 0);
        long currentDelay = prefs.getLong(delayName, randomBaseDelay());
        // Example: with a timestamp of 1,000,000, a delay of 120,000 and a current time of
        // 1,050,000, the elapsed 50,000 is below the delay, so the state is backing off until
        // 1,120,000. A zero timestamp makes the elapsed time the whole current time, so the state
        // is not backing off.
        boolean backOff = (currentTimestamp - previousServerDownTimestamp) < currentDelay;
        state.setBackingOff(backOff);
        state.setDelayMillis(backOff ? currentDelay : 0);
        state.setNextRetryTime(previousServerDownTimestamp + currentDelay);
        return state;
    }

    private long randomBaseDelay() {
        // nextInt(2) yields 0 or 1, so the base is 60,000 or 120,000 ms.
        return (new Random().nextInt(2) + 1) * 60L * 1000L;
    }
}
