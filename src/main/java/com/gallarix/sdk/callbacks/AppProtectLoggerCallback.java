/*
 * Receives log messages, each tagged with one of three severity levels.
 */
package com.gallarix.sdk.callbacks;

public interface AppProtectLoggerCallback {
    enum LogLevel {
        INFO,
        WARNING,
        ERROR
    }

    void onLog(LogLevel level, String message);
}
