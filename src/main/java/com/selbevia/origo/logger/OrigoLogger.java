/*
 * Lazily creates one OrigoLoggerFactory, keeps it in a static field and returns that same factory
 * on later calls to getLoggerFactory.
 */
package com.selbevia.origo.logger;

import com.selbevia.origo.api.logger.OrigoLoggerFactory;

import org.slf4j.ILoggerFactory;

public class OrigoLogger {
    // state for the branch guards
    private static int guardA = 0;
    private static int guardB = 1;
    private static ILoggerFactory loggerFactory;

    private OrigoLogger() {
    }

    public static ILoggerFactory getLoggerFactory() {
        int i = guardB;
        int both = i & 0x27;
        int doubled = (i ^ 0x27 | both) << 1;
        int negated = -((i | 0x27) & ~both);
        // The bit steps amount to an addition: i2 is guardB plus 0x27, so a guardB of 1 gives 40
        // before the modulo.
        int i2 = ((doubled | negated) << 1) - (negated ^ doubled);
        guardA = i2 % 128;
        if (loggerFactory == null) {
            loggerFactory = new OrigoLoggerFactory();
            int i3 = guardB;
            int low = i3 & 0x1f;
            int i4 = low - ~-(-(i3 ^ 0x1f | low)) - 1;
            guardA = i4 % 128;
        }
        ILoggerFactory factory = loggerFactory;
        int i5 = guardA;
        // Again a sum: next is guardA plus 0x59.
        int next = ((i5 | 0x59) << 1) - ~-(i5 ^ 0x59) - 1;
        guardB = next % 128;
        if (next % 2 != 0) {
            return factory;
        }
        // throws ArithmeticException
        int trap = 88 / 0;
        return factory;
    }
}
