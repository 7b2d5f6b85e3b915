/*
 * Argument checks that throw IllegalArgumentException naming the parameter, e.g.
 * checkNotNull(null, "policy") throws "policy is null.". The String overload of checkNotEmpty also
 * rejects "", while the Object overload rejects only null, so an empty collection passes.
 * Overloads are chosen at compile time, so a String held in an Object variable skips the empty
 * check.
 */
package com.gallarix.util;

public class Preconditions2 {

    public static void checkNotEmpty(final String reference, final String name) {
        // Rejects "" but not whitespace, so " " passes.
        if (reference == null || "".equals(reference)) {
            throw new IllegalArgumentException(String.format("%s is either null or empty.", name));
        }
    }

    public static void checkNotEmpty(final Object reference, final String name) {
        if (reference == null) {
            throw new IllegalArgumentException(String.format("%s is either null or empty.", name));
        }
    }

    public static void checkNotNull(final Object reference, final String name) {
        if (reference == null) {
            throw new IllegalArgumentException(String.format("%s is null.", name));
        }
    }

    /**
     * Returns the reference, or throws when it is null.
     */
    public static <T> T requireNonNull(final T reference, final String name) {
        // Because it returns its argument, the check can be done inline inside an assignment or
        // constructor call.
        checkNotNull(reference, name);
        return reference;
    }
}
