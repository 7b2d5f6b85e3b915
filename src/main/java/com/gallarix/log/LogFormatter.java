/*
 * Formats log lines as a bracketed thread id and the message. For the LEGACY tag only, it inserts
 * the calling class's simple name and method. It finds the caller by walking the current stack
 * past frames from the logging classes.
 */
package com.gallarix.log;

import com.gallarix.logging.LogManager;

import java.util.Arrays;
import java.util.List;

public class LogFormatter {

    /**
     * Frames from these classes are skipped when finding the caller, so a call through Log2 and
     * LogManager reports the code that called Log2.
     */
    private static final List<String> ignoredClassNames = Arrays.asList(
            StackTraceElement.class.getName(),
            LogFormatter.class.getName(),
            LogManager.class.getName(),
            Log2.class.getName()
    );

    public static String format(LogTag tag, String message) {
        if (tag == LogTag.LEGACY) {
            // For example, on thread 12 a LEGACY message "hi" from Foo.bar gives "[12] Foo#bar:
            // hi"; other tags give "[12] hi".
            return threadPrefix() + " " + callerName() + ": " + message;
        } else {
            return threadPrefix() + " " + message;
        }
    }

    private static String threadPrefix() {
        return "[" + Thread.currentThread().getId() + "]";
    }

    private static String callerName() {
        // A new Throwable captures the stack at this point, starting with callerName itself, which
        // the ignore list then skips.
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        for (StackTraceElement element : stackTrace) {
            if (ignoredClassNames.contains(element.getClassName())) {
                continue;
            }
            String className = element.getClassName();
            int p = className.lastIndexOf(".");
            if (p != -1) {
                // Drops the package, so "a.b.Foo" becomes "Foo"; nested or anonymous classes keep
                // their "$" suffix.
                className = className.substring(p + 1);
            }
            return className + "#" + element.getMethodName();
        }
        // Reached only when every frame belongs to an ignored class.
        return "";
    }
}
