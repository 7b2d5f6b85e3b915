/*
 * A BulkListener that ignores both callbacks, injectable through its no-argument constructor.
 */
package com.gallarix.noop;

import com.gallarix.appscan.BulkListener;

import javax.inject.Inject;

public class NoOpListener implements BulkListener {
    @Inject
    public NoOpListener() {
    }

    @Override
    public void onBulkDetected() {

    }

    @Override
    public void onBulkReset() {

    }
}
