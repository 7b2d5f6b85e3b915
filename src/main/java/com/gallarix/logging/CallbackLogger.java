package com.gallarix.logging;

import com.gallarix.log.LogTag;
import com.gallarix.sdk.callbacks.AppProtectLoggerCallback;

import javax.inject.Inject;

/**
 * Log sink that hands each message to the host's AppProtectLoggerCallback, when one is set.
 */
public class CallbackLogger extends LoggerSink {
    private volatile AppProtectLoggerCallback callback;

    @Inject
    public CallbackLogger() {
    }

    public void setCallback(final AppProtectLoggerCallback callback) {
        this.callback = callback;
    }

    private void send(final AppProtectLoggerCallback.LogLevel level, final String message) {
        AppProtectLoggerCallback target = callback;
        if (target != null) {
            target.onLog(level, message);
        }
    }

    @Override
    protected void logError(final LogTag tag, final String message, final Throwable throwable) {
        send(AppProtectLoggerCallback.LogLevel.ERROR, message);
    }

    @Override
    protected void logWarning(final LogTag tag, final String message, final Throwable throwable) {
        send(AppProtectLoggerCallback.LogLevel.WARNING, message);
    }

    @Override
    protected void logDebug(final LogTag tag, final String message, final Throwable throwable) {
        send(AppProtectLoggerCallback.LogLevel.INFO, message);
    }
}
