/*
 * Static helpers that replace a null boxed Long, Integer or Boolean with zero or false.
 */
package com.gallarix.core.model;

public class ModelUtils {

    public static Long notNull(Long value) {
        return value == null ? 0 : value;
    }

    public static Integer notNull(Integer value) {
        return value == null ? 0 : value;
    }

    public static Boolean notNull(Boolean value) {
        return (value == null) ? false : value;
    }
}
