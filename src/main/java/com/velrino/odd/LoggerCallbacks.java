package com.velrino.odd;

/**
 * Receives the log lines of the on-device detection library (see {@link NativeCallbacks#log}).
 */
public interface LoggerCallbacks {
    void verbose(String message);

    void info(String message);

    void warning(String message);

    void error(String message);

    void error(String message, Throwable throwable);
}
