/*
 * Builds a new TextCipher on every get(), asking the injected provider for the OddSecrets at that
 * moment. create wraps a provider, and newInstance builds directly from a given secrets object.
 */
package com.gallarix.root;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.odd.OddSecrets;

import javax.inject.Provider;

public final class TextCipherFactory implements Factory<TextCipher> {

    private final Provider<OddSecrets> secretsApiProvider;

    public TextCipherFactory(Provider<OddSecrets> secretsApiProvider) {
        this.secretsApiProvider = secretsApiProvider;
    }

    @Override
    public TextCipher get() {
        return newInstance(secretsApiProvider.get());
    }

    public static TextCipherFactory create(Provider<OddSecrets> secretsApiProvider) {
        return new TextCipherFactory(secretsApiProvider);
    }

    public static TextCipher newInstance(OddSecrets secretsApi) {
        return new TextCipher(secretsApi);
    }
}
