package com.gallarix.logging;

import com.gallarix.log.LogTag;

public abstract class LoggerSink {
    protected void logError(LogTag tag, String message, Throwable throwable) {
        // no-op for the base class
    }

    protected void logWarning(LogTag tag, String message, Throwable throwable) {
        // no-op for the base class
    }

    protected void logDebug(LogTag tag, String message, Throwable throwable) {
        // no-op for the base class
    }
}
