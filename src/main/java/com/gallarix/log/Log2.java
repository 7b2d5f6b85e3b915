/*
 * Provides static logging calls that forward to LogManager at debug, warning or error level.
 * Overloads without a tag use LogTag.LEGACY, and overloads without an exception pass null.
 */
package com.gallarix.log;

import com.gallarix.logging.LogManager;

import javax.inject.Inject;

public class Log2 {

    @Inject
    public Log2() {

    }

    public static void error(String message) {
        // Untagged calls use LEGACY, the tag LogFormatter formats with the calling class and
        // method.
        error(LogTag.LEGACY, message, null);
    }

    public static void info(String message) {
        info(LogTag.LEGACY, message, null);
    }

    public static void warning(String message) {
        warning(LogTag.LEGACY, message, null);
    }

    public static void error(String message, Throwable exception) {
        error(LogTag.LEGACY, message, exception);
    }

    public static void info(String message, Throwable exception) {
        info(LogTag.LEGACY, message, exception);
    }

    public static void info(LogTag tag, String message) {
        info(tag, message, null);
    }

    public static void warning(LogTag tag, String message) {
        warning(tag, message, null);
    }

    public static void error(LogTag tag, String message) {
        error(tag, message, null);
    }

    public static void info(LogTag tag, String message, Throwable exception) {
        // info is forwarded to LogManager's debug level, not a separate info level.
        LogManager.logDebug(tag, message, exception);
    }

    public static void warning(LogTag tag, String message, Throwable exception) {
        LogManager.logWarning(tag, message, exception);
    }

    public static void error(LogTag tag, String message, Throwable exception) {
        LogManager.logError(tag, message, exception);
    }

    /**
     * Like the other untagged overloads, this one keeps the exception and uses the LEGACY tag.
     */
    public static void warning(String message, Throwable exception) {
        warning(LogTag.LEGACY, message, exception);
    }

}
