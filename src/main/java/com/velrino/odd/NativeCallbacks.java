package com.velrino.odd;

import android.util.Log;
import android.util.Pair;

/**
 * Native Interface of java side
 */
public class NativeCallbacks {
    private static final String NATIVE_LOG_TAG = "ON_DEVICE_NATIVE";

    private static volatile LoggerCallbacks logger;
    private static volatile TrackerCallbacks tracker;

    static void init(LoggerCallbacks loggerCallbacks, TrackerCallbacks trackerCallbacks) {
        logger = loggerCallbacks;
        tracker = trackerCallbacks;
    }

    /**
     * Util method for logging execution result
     * @param priority Android specific log priority from Log object
     * @param message Text message to log
     */
    static void log(int priority, String message) {
        LoggerCallbacks logger = NativeCallbacks.logger;
        // The volatile field is read once into a local, so the null check and the calls use the
        // same logger. Null or empty messages are dropped.
        if (logger == null || message == null) {
            return;// no logger set, we have nothing to do with this log
        }
        if (message.length() == 0) {
            return;// no message to log
        }

        message = NATIVE_LOG_TAG + ": " + message;
        switch (priority) {
            // DEBUG is folded into verbose. Priorities not listed here, such as ASSERT, are
            // dropped.
            case Log.VERBOSE:
            case Log.DEBUG:
                logger.verbose(message);
                break;
            case Log.INFO:
                logger.info(message);
                break;
            case Log.WARN:
                logger.warning(message);
                break;
            case Log.ERROR:
                logger.error(message);
                break;
        }
    }

    /**
     * This stays null until the native side reports a MAGISK result. OddService clears it before
     * each load.
     */
    private static Pair<RunType, String> lastMagiskHideStatus;

    /** Returns the last MagiskHide status received from the native side. */
    public static Pair<RunType, String> getLastMagiskHideStatus() {
        return lastMagiskHideStatus;
    }

    public static void clearLastMagiskHideStatus() {
        lastMagiskHideStatus = null;
    }

    /**
     * The native side sends ordinal indexes, so reordering or inserting constants changes what
     * each code means. Index 0 is NORMAL.
     */
    public enum RunType {
        NORMAL,
        TAMPERED,
        DEBUGGED,
        EMULATOR,
        EMULATOR_ENHANCED ,
        INSTRUMENTED,
        // values needed for MagiskHide library
        MAGISK_FOUND,
        MAGISK_NOT_FOUND,
        REPACKAGE
    }

    /**
     * Handles a run type event; an index of 0 or out of range means a normal run.
     * @param errorCode index into {@link RunType}
     * @param errorMessage description of the detection
     */
    static void onEvent(int errorCode, String errorMessage) {
        RunType[] runTypes = RunType.values();

        // Zero, negative and out-of-range codes are all treated as a normal run.
        if ((errorCode <= 0) || errorCode >= runTypes.length ) {
            log(Log.VERBOSE, "Got normal run type");
        } else {
            RunType runType = runTypes[errorCode];

            switch (runType) {
                case MAGISK_FOUND:
                case MAGISK_NOT_FOUND:
                    lastMagiskHideStatus = Pair.create(runType, errorMessage);
                    break; // this is not event reporting but expected call
                // This falls through into default, so an enhanced emulator detection is reported
                // as anti-emulation and then also logged and reported as a debugging detection. A
                // null message skips only the anti-emulation report.
                case EMULATOR_ENHANCED:
                    // report anti emulation detection
                    if (errorMessage != null && tracker != null) {
                        tracker.reportAntiEmulation(new AntiEmulationException(errorMessage));
                    }
                    default:
                    // report anti debugging detection
                    log(Log.WARN, "Got run type: " + runType + " [description=" + errorMessage + "]");
                    if (tracker != null) {
                        tracker.reportDebuggingDetection(runType);
                    }
                    break;
            }
        }
    }

    // Local Exceptions classes //

    public final static class AntiEmulationException extends RuntimeException {

        public AntiEmulationException(String message) {
            super(message);
        }
    }

}
