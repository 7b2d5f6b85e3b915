/*
 * Callbacks from BulkDetector: onBulkReset when bulk mode starts with alerts enabled, and
 * onBulkDetected when it ends.
 */
package com.gallarix.appscan;

public interface BulkListener {
    public void onBulkDetected();

    public void onBulkReset();
}
