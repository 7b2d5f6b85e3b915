package com.gallarix.text;

import java.util.Objects;

/**
 * Null-safe string checks used across the SDK.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null or "".
     */
    public static boolean isEmpty(final String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNullOrEmpty(final String s) {
        return isEmpty(s);
    }

    public static boolean isNotEmpty(final String s) {
        return !isEmpty(s);
    }

    /**
     * True when the text holds something other than whitespace.
     */
    public static boolean isValid(final String s) {
        return s != null && !s.trim().isEmpty();
    }

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean isEqual(final String a, final String b) {
        return Objects.equals(a, b);
    }

    public static boolean areEqual(final String a, final String b) {
        return isEqual(a, b);
    }
}
