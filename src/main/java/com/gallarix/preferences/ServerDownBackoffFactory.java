/*
 * Builds ServerDownBackoff objects from providers of the preferences and the cipher, for the
 * dependency-injection Factory interface.
 */
package com.gallarix.preferences;

import android.content.SharedPreferences;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.root.TextCipher;

import javax.inject.Provider;

public final class ServerDownBackoffFactory
        implements
        Factory<ServerDownBackoff> {
    private final Provider<SharedPreferences> timeoutPrefsProvider;

    private final Provider<TextCipher> cryptorProvider;
    public ServerDownBackoffFactory(Provider<SharedPreferences> timeoutPrefsProvider, Provider<TextCipher> cryptorProvider) {

        this.timeoutPrefsProvider = timeoutPrefsProvider;

        this.cryptorProvider = cryptorProvider;
    }

    @Override
    public ServerDownBackoff get() {
        // Both providers are queried on every call, and a new ServerDownBackoff is built each
        // time; nothing is cached.
        return newInstance(timeoutPrefsProvider.get(), cryptorProvider.get());
    }

    /**
     * Only stores the providers; nothing is read from them until get is called.
     */
    public static ServerDownBackoffFactory create(Provider<SharedPreferences> timeoutPrefsProvider, Provider<TextCipher> cryptorProvider) {
        return new ServerDownBackoffFactory(timeoutPrefsProvider, cryptorProvider);
    }

    /**
     * Builds the object directly from ready values, without going through providers.
     */
    public static ServerDownBackoff newInstance(SharedPreferences timeoutPrefs, TextCipher cryptor) {
        return new ServerDownBackoff(timeoutPrefs, cryptor);
    }
}
