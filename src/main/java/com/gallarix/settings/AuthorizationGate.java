package com.gallarix.settings;

import android.content.SharedPreferences;

import com.gallarix.preferences.ServerDownBackoff;
import com.gallarix.root.TextCipher;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Decides whether an authorization attempt may be sent, based on the time of the first recorded attempt.
 */
public final class AuthorizationGate extends ServerDownBackoff {

    private static final String FIRST_AUTH_ATTEMPT_TIMESTAMP = "first_authorization_attempt_timestamp";

    // True once an authorization attempt has been recorded, until the gate is reset
    private boolean authorizationPending = false;

    @Inject
    public AuthorizationGate(SharedPreferences timeoutPrefs, TextCipher cryptor) {
        super(timeoutPrefs, cryptor);
    }

    /**
     * Checks if authorization request can be sent. Thread safe only as long all access to it is synchronized.
     *
     * @return true if no attempt is recorded, if the first attempt was less than a day ago,
     * or if no attempt is pending
     */
    public final boolean canRetryAuthorization() {
        // A stored timestamp of 0 means no attempt is recorded, so the request is always allowed.
        if (isNoAttemptRecorded()) {
            return true;
        }

        long timeSinceFirstAuthAttempt = System.currentTimeMillis() - prefs.getLong(FIRST_AUTH_ATTEMPT_TIMESTAMP, 0);

        // Within a day of the first attempt, retries are always allowed. After that they are
        // blocked only while an attempt is pending. Example: first attempt at T, with a pending
        // attempt at T+25h, gives false.
        if (timeSinceFirstAuthAttempt >= TimeUnit.DAYS.toMillis(1)) {
            return authorizationPending ? false : true;
        } else {

            return true;
        }

    }

    public final boolean isNoAttemptRecorded() {
        return (prefs.getLong(FIRST_AUTH_ATTEMPT_TIMESTAMP, 0) == 0);
    }

    /**
     * Clears both the persisted timestamp and the in-memory pending flag.
     */
    public final void resetAuthorization() {
        writeLong(FIRST_AUTH_ATTEMPT_TIMESTAMP, 0);
        authorizationPending = false;
    }

    /**
     * Records an authorization attempt: stores its timestamp if none is recorded yet
     * and marks an attempt as pending.
     */
    public final void recordAuthorizationAttempt() {
        long now = System.currentTimeMillis();
        // Only the first attempt's time is kept, and later attempts never move it. The pending
        // flag is not persisted, so it is false again in a new instance.
        if (prefs.getLong(FIRST_AUTH_ATTEMPT_TIMESTAMP, 0) == 0) {

            writeLong(FIRST_AUTH_ATTEMPT_TIMESTAMP, now);
        }
        authorizationPending = true;
    }

}
