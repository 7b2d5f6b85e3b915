package com.gallarix.arrays;

/**
 * Null-safe array checks.
 */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * True for null or a zero-length array.
     */
    public static <T> boolean isEmpty(final T[] array) {
        return array == null || array.length == 0;
    }

    public static <T> boolean isNullOrEmpty(final T[] array) {
        return isEmpty(array);
    }

    public static <T> boolean isNotEmpty(final T[] array) {
        return !isEmpty(array);
    }
}
