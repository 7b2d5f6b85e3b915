/*
 * Builds a Logger from a chained SensitivityConfig that collects the app context, a handler, a
 * device identifier and file-rotation limits, then checks those limits in build() before wrapping
 * itself in the Logger. The config's constructor fills in defaults and derives the log file name
 * and a path under the app's files directory. When file logging is on, build() also attaches a
 * TimeFormatter, which turns a timestamp, tag, level and message into a line using per-thread date
 * formatters. Both nested companions decode their text constants, each under its own lock.
 */
package com.selbevia.origo.api.logger

import android.content.Context
import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.strings.codec.ShiftDecodeState
import com.strings.codec.XorDecodeState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The constructor is private, so a Logger can only come from SensitivityConfig.build(), which
 * passes itself in as the config.
 */
class Logger private constructor(private val config: SensitivityConfig) {

    fun getSensitivity(): SensitivityConfig {
        return config
    }

    /**
     * Each setter here returns the same instance, so calls can be chained before build().
     */
    class SensitivityConfig(context: Context) {
        private val appContext: Context
        private var tap: LogHandler? = null
        /**
         * Only build() assigns this, and only while file logging is enabled and no formatter is
         * set yet, so later build() calls keep the first TimeFormatter.
         */
        var cached: LogFormatter? = null
            private set
        private var deviceId: String? = null
        private var fileLoggingEnabled = false
        /**
         * Readable from outside but only ever set to 0, by resetOptions().
         */
        var options = 0
            private set
        /**
         * build() rejects negative values; 1 requires a positive maxFileCount, 2 requires a
         * positive maxTotalSize, and any other non-negative mode passes unchecked.
         */
        private var rotationMode = 0
        private var maxFileCount = 0
        private var maxFileSize: Long = 0
        private var maxTotalSize: Long = 0
        private var filesPath: String? = null
        private var fileName: String? = null

        fun withDefaultRotationMode(): SensitivityConfig {
            rotationMode = 1
            return this
        }

        fun withDefaultMaxFileSize(): SensitivityConfig {
            // 5 * 1024 * 1024 = 5,242,880 bytes per file.
            maxFileSize = 5L * 1024 * 1024
            return this
        }

        fun withDefaultMaxTotalSize(): SensitivityConfig {
            // 3 * 5 * 1024 * 1024 = 15,728,640 bytes, which is three files of the default size and
            // matches the default maxFileCount of 3.
            maxTotalSize = 3L * 5 * 1024 * 1024
            return this
        }

        /**
         * Sets the same defaults that the withDefault* setters assign, so a config that calls none
         * of them still passes build() in rotation mode 1.
         */
        init {
            tap = DefaultTap()
            deviceId = DeviceIdResolver.resolve(context)
            rotationMode = 1
            maxFileCount = 3
            maxFileSize = 5L * 1024 * 1024
            maxTotalSize = 3L * 5 * 1024 * 1024
            fileName = decodeString(
                KeyEvent.keyCodeFromString("") + 7,
                (KeyEvent.getMaxKeyCode() shr 16) + 35,
                (Color.blue(0) + 1169).toChar()
            ).intern()
            // Keeps the application-level context, which lives as long as the process, rather than
            // the caller's context.
            appContext = context.applicationContext
            val filesDir = context.filesDir.toString()
            val maxVolume = AudioTrack.getMaxVolume()
            // The decode offset adds the sign of the maximum volume (+1, 0 or -1) to 67, so the
            // chosen text depends on that platform value.
            filesPath = filesDir + decodeString(
                (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 67,
                18 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
            ).intern()
        }

        fun appContext(): Context {
            return appContext
        }

        fun tap(): LogHandler? {
            return tap
        }

        fun deviceId(): String? {
            return deviceId
        }

        fun isFileLoggingEnabled(): Boolean {
            return fileLoggingEnabled
        }

        fun resetOptions(): SensitivityConfig {
            options = 0
            return this
        }

        fun enableFileLogging(): SensitivityConfig {
            fileLoggingEnabled = true
            return this
        }

        fun rotationMode(): Int {
            return rotationMode
        }

        fun maxFileCount(): Int {
            return maxFileCount
        }

        fun maxTotalSize(): Long {
            return maxTotalSize
        }

        fun filesPath(): String? {
            return filesPath
        }

        fun fileName(): String? {
            return fileName
        }

        fun build(): Logger {
            if (TextUtils.isEmpty(deviceId)) {
                // A second attempt with the stored application context, made only when the
                // identifier from init came back null or empty.
                deviceId = DeviceIdResolver.resolve(appContext)
            }
            if (fileLoggingEnabled) {
                // A formatter is attached only when file logging was enabled before build().
                if (cached == null) cached = TimeFormatter()

                // The message gets the current mode appended through rotationMode().
                if (rotationMode < 0) {
                    throw IllegalArgumentException(
                        decodeString(
                            86 - (ViewConfiguration.getLongPressTimeout() shr 16),
                            View.resolveSize(0, 0) + 26,
                            (15670 - View.combineMeasuredStates(0, 0)).toChar()
                        ).intern() + rotationMode()
                    )
                }
                // With the defaults (mode 1, three files) this check passes; mode 2 swaps it for
                // the total-size check.
                if (rotationMode != 1) {
                    if (rotationMode == 2 && !(maxTotalSize > 0)) {
                        throw IllegalArgumentException(
                            decodeString(
                                (KeyEvent.getMaxKeyCode() shr 16) + 138,
                                SystemClock.elapsedRealtime().compareTo(0L) + 25,
                                (1 - SystemClock.uptimeMillis().compareTo(0L)).toChar()
                            ).intern()
                        )
                    }
                } else {
                    if (!(maxFileCount > 0)) {
                        throw IllegalArgumentException(
                            decodeString(
                                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 112,
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 26,
                                (TextUtils.indexOf("", '0', 0) + 1).toChar()
                            ).intern()
                        )
                    }
                }
            }
            // The new Logger holds this same config object, so later changes to it are visible
            // through getSensitivity().
            return Logger(this)
        }

        companion object {
            private var keyChars = charArrayOf()
            /**
             * Multiplied by the character index in decodeString, so each position is XORed with a
             * different mask.
             */
            private var xorKey = -1010740448654278453L

            // Decodes a string stored XOR-masked in keyChars.
            private fun decodeString(offset: Int, length: Int, key: Char): String {
                // The loop counter is XorDecodeState.index, shared by every caller, so the lock
                // keeps two decodes from moving each other's index.
                synchronized(XorDecodeState.lock) {
                    val chars = CharArray(length)
                    XorDecodeState.index = 0
                    while (XorDecodeState.index < length) {
                        // Each output char is keyChars[offset + i] XOR (i * xorKey) XOR key, cut
                        // down to 16 bits. At i = 0 the product is zero, so the first char is just
                        // keyChars[offset] XOR key.
                        chars[XorDecodeState.index] = (keyChars[XorDecodeState.index + offset].code.toLong()
                                xor (XorDecodeState.index * xorKey)
                                xor key.code.toLong()).toInt().toChar()
                        XorDecodeState.index++
                    }
                    return String(chars)
                }
            }
        }
    }

    /**
     * Declares no members of its own and relies on what LogHandler supplies.
     */
    class DefaultTap : LogHandler

    class TimeFormatter : LogFormatter {
        /**
         * SimpleDateFormat is not thread-safe, so each thread gets its own instance through these
         * ThreadLocals.
         */
        private val timeFormat: ThreadLocal<SimpleDateFormat> = FormatThreadLocal()
        private val dateFormat: ThreadLocal<SimpleDateFormat> = SecondFormatThreadLocal()
        /**
         * One Date per thread, overwritten by formatLine and formatDate on each call instead of
         * being allocated anew.
         */
        private val now: ThreadLocal<Date> = DateThreadLocal()
        /**
         * Decoded once per formatter and then reused as the format string for every line.
         */
        private val pattern: String = decodeShifted(intArrayOf(), true, "").intern()

        override fun formatLine(
            timestampMillis: Long,
            tag: String?,
            level: String?,
            message: String?
        ): String {
            now.get().time = timestampMillis
            val timeStr = timeFormat.get().format(now.get())
            val pid = android.os.Process.myPid()
            val tid = android.os.Process.myTid()
            // The pattern receives time, pid, tid, tag, level and message in that order.
            // Locale.ENGLISH keeps the number formatting the same whatever the device's locale.
            val log = String.format(Locale.ENGLISH, pattern, timeStr, pid, tid, tag, level, message)
            return log
        }

        override fun formatDate(timestampMillis: Long): String {
            now.get().time = timestampMillis
            val date = dateFormat.get().format(now.get())
            // This suffix is decoded again on every call, not cached like pattern.
            val appender = decodeShifted(intArrayOf(), true, "").intern()
            return date + appender
        }

        companion object {
            private var tableChars = charArrayOf()

            // Decodes a string from tableChars: offset, length, shift and rotation come from parts.
            private fun decodeShifted(parts: IntArray, reverse: Boolean, mask: String?): String {
                // A null mask leaves bytes null, and the difference step below is then skipped.
                val bytes = mask?.toByteArray(charset(""))
                synchronized(ShiftDecodeState.lock) {
                    val offset = parts[0]
                    val length = parts[1]
                    val shift = parts[2]
                    val rotation = parts[3]
                    val table = tableChars
                    var chars = CharArray(length)
                    // Works on a copy, so tableChars itself is never changed.
                    System.arraycopy(table, offset, chars, 0, length)
                    if (bytes != null) {
                        val decoded = CharArray(length)
                        ShiftDecodeState.index = 0
                        var previous = '\u0000'
                        while (ShiftDecodeState.index < length) {
                            // Each char becomes twice the stored code plus the mask bit, minus the
                            // previous decoded char. For example, stored codes 50 then 60 with
                            // bits 1 then 0 give 101, then 120 - 101 = 19.
                            if (bytes[ShiftDecodeState.index] == 1.toByte()) {
                                decoded[ShiftDecodeState.index] =
                                    ((chars[ShiftDecodeState.index].code shl 1) + 1 - previous.code).toChar()
                            } else {
                                decoded[ShiftDecodeState.index] =
                                    ((chars[ShiftDecodeState.index].code shl 1) - previous.code).toChar()
                            }
                            previous = decoded[ShiftDecodeState.index]
                            ShiftDecodeState.index++
                        }
                        chars = decoded
                    }
                    // Rotates left by rotation places. For length 5 and rotation 2, split is 3, so
                    // "abcde" becomes "cdeab".
                    if (rotation > 0) {
                        val copy = CharArray(length)
                        System.arraycopy(chars, 0, copy, 0, length)
                        val split = length - rotation
                        System.arraycopy(copy, 0, chars, split, rotation)
                        System.arraycopy(copy, rotation, chars, 0, split)
                    }
                    // Reversal runs after the rotation, so the order of these steps matters.
                    if (reverse) {
                        val reversed = CharArray(length)
                        ShiftDecodeState.index = 0
                        while (ShiftDecodeState.index < length) {
                            reversed[ShiftDecodeState.index] = chars[length - ShiftDecodeState.index - 1]
                            ShiftDecodeState.index++
                        }
                        chars = reversed
                    }
                    if (shift > 0) {
                        ShiftDecodeState.index = 0
                        while (ShiftDecodeState.index < length) {
                            // Subtracts parts[2] (the same value as shift) from every char code,
                            // as the last step.
                            chars[ShiftDecodeState.index] =
                                (chars[ShiftDecodeState.index].code - parts[2]).toChar()
                            ShiftDecodeState.index++
                        }
                    }
                    return String(chars)
                }
            }
        }
    }
}
