package com.gallarix.preferences;

import android.content.SharedPreferences;

/**
 * Typed access to SharedPreferences through keys that carry their own default: a key never
 * written reads as its default.
 */
public abstract class PreferenceStore {

    /**
     * A preference key and the value it reads as until one is stored.
     */
    public interface Key2<T> {
        String getKey();

        T getDefault();
    }

    protected final SharedPreferences prefs;

    protected PreferenceStore(final SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public boolean containsKey(final String key) {
        return prefs.contains(key);
    }

    public boolean getBoolean(final Key2<Boolean> key) {
        return prefs.getBoolean(key.getKey(), key.getDefault());
    }

    public void setBoolean(final Key2<Boolean> key, final boolean value) {
        writeBoolean(key.getKey(), value);
    }

    public int getInt(final Key2<Integer> key) {
        return prefs.getInt(key.getKey(), key.getDefault());
    }

    public void setInt(final Key2<Integer> key, final int value) {
        writeInt(key.getKey(), value);
    }

    public long getLong(final Key2<Long> key) {
        return prefs.getLong(key.getKey(), key.getDefault());
    }

    public void setLong(final Key2<Long> key, final long value) {
        writeLong(key.getKey(), value);
    }

    public String getString(final Key2<String> key) {
        return prefs.getString(key.getKey(), key.getDefault());
    }

    public void setString(final Key2<String> key, final String value) {
        writeString(key.getKey(), value);
    }

    protected void writeBoolean(final String key, final boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    protected void writeInt(final String key, final int value) {
        prefs.edit().putInt(key, value).apply();
    }

    protected void writeLong(final String key, final long value) {
        prefs.edit().putLong(key, value).apply();
    }

    protected void writeString(final String key, final String value) {
        prefs.edit().putString(key, value).apply();
    }
}
