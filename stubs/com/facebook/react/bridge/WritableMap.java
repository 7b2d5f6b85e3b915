// Stand-in for React Native's bridge (com.facebook.react), written from the project's callers: only the members they use.
package com.facebook.react.bridge;

public interface WritableMap {
    void putString(String key, String value);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putMap(String key, WritableMap value);

    void putArray(String key, WritableArray value);

    boolean hasKey(String key);

    String getString(String key);

    boolean getBoolean(String key);

    int getInt(String key);

    WritableMap getMap(String key);

    WritableArray getArray(String key);

    java.util.Map<String, Object> toHashMap();
}
