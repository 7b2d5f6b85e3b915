package com.gallarix.preferences;

import android.content.SharedPreferences;

import com.gallarix.root.TextCipher;

/**
 * PreferenceStore whose string values are kept encrypted with the TextCipher; a key never
 * written still reads as its default.
 */
public abstract class EncryptedPreferences extends PreferenceStore {
    protected final TextCipher cryptor;

    protected EncryptedPreferences(final SharedPreferences prefs, final TextCipher cryptor) {
        super(prefs);
        this.cryptor = cryptor;
    }

    @Override
    public String getString(final Key2<String> key) {
        String stored = prefs.getString(key.getKey(), null);
        return stored == null ? key.getDefault() : cryptor.decrypt(stored);
    }

    @Override
    protected void writeString(final String key, final String value) {
        super.writeString(key, value == null ? null : cryptor.encrypt(value));
    }

    public void removeEncrypted(final String key) {
        prefs.edit().remove(key).apply();
    }
}
