package com.gallarix.backoff;

/**
 * A snapshot of the server-down back-off: whether calls wait, the delay, and when the next try is due.
 */
public class BackoffState {

    private boolean backingOff;
    private long delayMillis;
    private long nextRetryTime;

    public void setBackingOff(boolean backingOff) {
        this.backingOff = backingOff;
    }

    public void setDelayMillis(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    public void setNextRetryTime(long nextRetryTime) {
        this.nextRetryTime = nextRetryTime;
    }

    public boolean isServerDown() {
        return backingOff;
    }

    public long getDownTimeMillis() {
        return delayMillis;
    }

    /** Epoch milliseconds. */
    public long getDownUntil() {
        return nextRetryTime;
    }
}
