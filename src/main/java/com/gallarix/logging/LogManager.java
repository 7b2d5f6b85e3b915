/*
 * Fans each warning, debug and error call out to every registered LoggerSink, formatting the
 * message through LogFormatter once per sink. All state is static and shared across the process.
 */
package com.gallarix.logging;

import com.gallarix.log.LogFormatter;
import com.gallarix.log.LogTag;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class LogManager {
    /**
     * HashSet keeps one entry per equal sink, so adding the same sink twice still logs once.
     */
    private final static Set<LoggerSink> loggers = new HashSet<>();
    private static boolean enabled = false;

    /**
     * Any call turns logging on, even with no sinks passed. Sinks are never removed, so after
     * disable a later call re-enables all earlier sinks.
     */
    public static void addLoggers(LoggerSink... loggerArray) {
        loggers.addAll(Arrays.asList(loggerArray));
        enabled = true;
    }

    public static void logWarning(LogTag tag, String message, Throwable throwable) {
        if (!enabled) {
            return;
        }
        for (LoggerSink sink: loggers) {
            sink.logWarning(tag, LogFormatter.format(tag, message), throwable);
        }
    }

    public static void logDebug(LogTag tag, String message, Throwable throwable) {
        if (!enabled) {
            return;
        }
        for (LoggerSink sink: loggers) {
            sink.logDebug(tag, LogFormatter.format(tag, message), throwable);
        }
    }

    public static void disable() {
        enabled = false;
    }

    public static void logError(LogTag tag, String message, Throwable throwable) {
        if (!enabled) {
            return;
        }
        for (LoggerSink sink: loggers) {
            sink.logError(tag, LogFormatter.format(tag, message), throwable);
        }
    }
}
