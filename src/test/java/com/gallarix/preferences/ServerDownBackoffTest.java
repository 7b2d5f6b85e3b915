package com.gallarix.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallarix.backoff.BackoffState;
import com.gallarix.settings.AuthorizationGate;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerDownBackoffTest {

    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("timeout", Context.MODE_PRIVATE);

    private static boolean isBase(long delay) {
        return delay == 60_000L || delay == 120_000L;
    }

    @Test
    public void delayDoublesPerOutageAndStartsOverAtFortyMinutes() {
        ServerDownBackoff backoff = new ServerDownBackoff(prefs, null);
        long delay = backoff.getServerDownDelay();
        assertTrue(isBase(delay));
        for (int i = 0; i < 6; i++) {
            long next = backoff.getServerDownDelay();
            if (delay * 2 >= TimeUnit.MINUTES.toMillis(40)) {
                assertTrue(isBase(next));
            } else {
                assertEquals(delay * 2, next);
            }
            delay = next;
        }
        BackoffState state = backoff.getServerDownState();
        assertTrue(state.isServerDown());
        assertEquals(delay, state.getDownTimeMillis());
    }

    @Test
    public void resetEndsBackingOffAndNextOutageStartsFromBase() {
        ServerDownBackoff backoff = new ServerDownBackoff(prefs, null);
        backoff.getServerDownDelay();
        backoff.getServerDownDelay();
        backoff.resetServerDownTimestamps();
        assertFalse(backoff.getServerDownState().isServerDown());
        assertEquals(0, backoff.getServerDownState().getDownTimeMillis());
        assertTrue(isBase(backoff.getServerDownDelay()));
    }

    @Test
    public void authorizationBlockedOnlyAfterADayWithAttemptPending() {
        AuthorizationGate gate = new AuthorizationGate(prefs, null);
        gate.recordAuthorizationAttempt();
        assertTrue(gate.canRetryAuthorization());
        prefs.edit().putLong("first_authorization_attempt_timestamp",
                System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25)).commit();
        assertFalse(gate.canRetryAuthorization());
        gate.resetAuthorization();
        assertTrue(gate.canRetryAuthorization());
    }
}
