/*
 * Null-safe emptiness checks for maps, where a null map counts as empty.
 */
package com.gallarix.collections;

import java.util.Map;

public class MapUtils {
    public static boolean isNullOrEmpty(Map map) {
        return (map == null || map.isEmpty());
    }

    public static boolean isNotEmpty(Map map) {
        return !isNullOrEmpty(map);
    }
}
