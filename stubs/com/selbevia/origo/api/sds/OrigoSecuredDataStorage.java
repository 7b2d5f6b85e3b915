// Stand-in for the mobile-keys reader SDK (BLE/NFC readers and its server can't be had here), written from the project's callers.
// Keeps the values in process memory instead of encrypted storage.
package com.selbevia.origo.api.sds;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OrigoSecuredDataStorage {
    private static final Map<String, String> DATA = new ConcurrentHashMap<>();

    private OrigoSecuredDataStorage() {
    }

    public static void putString(String key, String value) { DATA.put(key, value); }

    public static String getString(String key, String defaultValue) { return DATA.getOrDefault(key, defaultValue); }

    public static void removeData(String key) { DATA.remove(key); }
}
