package com.gallarix.logging2;

import android.util.Log;

import com.gallarix.log.LogTag;
import com.gallarix.logging.LoggerSink;

import javax.inject.Inject;

/**
 * Log sink that writes to logcat under the tag's name.
 */
public class LogcatLogger extends LoggerSink {

    @Inject
    public LogcatLogger() {
    }

    @Override
    protected void logError(final LogTag tag, final String message, final Throwable throwable) {
        Log.e(tag.name(), message, throwable);
    }

    @Override
    protected void logWarning(final LogTag tag, final String message, final Throwable throwable) {
        Log.w(tag.name(), message, throwable);
    }

    @Override
    protected void logDebug(final LogTag tag, final String message, final Throwable throwable) {
        Log.d(tag.name(), message, throwable);
    }
}
