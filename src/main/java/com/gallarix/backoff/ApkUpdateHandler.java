package com.gallarix.backoff;

/**
 * Server-down back-off as the HTTP layer sees it (ServerDownBackoff keeps it in preferences).
 */
public interface ApkUpdateHandler {

    /** Whether calls should wait now, for how long, and until when. Reads only. */
    BackoffState getServerDownState();

    /** Records an outage now and returns the next delay in milliseconds. */
    long getServerDownDelay();

    /** Forgets the outage after a successful call. */
    void resetServerDownTimestamps();
}
