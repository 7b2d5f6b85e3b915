/*
 * Static guard checks that log each failure through Log2 and then throw. Before logging, each
 * exception's stack trace is shortened by its first two frames; requireType chains requireNonNull
 * and checkType so a null reference fails before any type check.
 */
package com.gallarix.root;

import com.gallarix.log.Log2;

public class Preconditions2 {

    /**
     * With five captured frames the result keeps the last three; traces of two or fewer frames are
     * left as they are.
     */
    private static void trimStackTrace(Exception e) {
        StackTraceElement[] st = e.getStackTrace();
        int len = st.length;
        if (len > 2) {
            len -= 2;
            StackTraceElement[] st2 = new StackTraceElement[len];
            System.arraycopy(st, 2, st2, 0, len);
            e.setStackTrace(st2);
        }
    }

    public static <T, J> T requireType(
            final J reference, final Class<T> type, final String message) {
        // The null check comes first because checkType calls getClass() on the reference when
        // building its failure message.
        return checkType(requireNonNull(reference, message), type, message);
    }

    public static <T> T requireNonNull(T instance, String errorMessage) {
        if (instance == null) {
            NullPointerException nullPointerException = new NullPointerException(errorMessage);
            trimStackTrace(nullPointerException);
            Log2.error(errorMessage, nullPointerException);
            throw nullPointerException;
        }

        return instance;
    }

    public static void checkState(boolean success, String errorMessage) {
        if (!success) {
            IllegalStateException stateException = new IllegalStateException(errorMessage);
            trimStackTrace(stateException);
            Log2.error(errorMessage, stateException);

            throw stateException;
        }
    }

    public static <T, J> T checkType(J reference, Class<T> type, String ret) {
        boolean success = type.isInstance(reference);
        if (success) {
            // isInstance has just returned true, so this unchecked cast matches the runtime type.
            return (T) reference;
        } else {
            // Produces, for example, "ctx => java.lang.String not derives from java.lang.Integer",
            // using the caller's text as the leading label.
            String msg = String.format(
                    "%s => %s not derives from %s",
                    ret,
                    reference.getClass().getCanonicalName(),
                    type.getCanonicalName());
            IllegalArgumentException error = new IllegalArgumentException(msg);
            trimStackTrace(error);
            Log2.error("checkType: " + msg, error);
            throw error;
        }
    }
}
