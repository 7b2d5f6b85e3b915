/*
 * Supplies OddSecretsProvider objects. get() resolves an OddSecrets from the held provider and
 * wraps it through newInstance. Whether two providers share one key cache depends on whether the
 * OddSecrets provider returns the same instance each time.
 */
package com.gallarix.odd;

import com.gallarix.dagger.internal.Factory;

import javax.inject.Provider;

public final class OddSecretsProviderFactory implements Factory<OddSecretsProvider> {
    private final Provider<OddSecrets> oddSecretsApiProvider;

    public OddSecretsProviderFactory(Provider<OddSecrets> oddSecretsApiProvider) {
        this.oddSecretsApiProvider = oddSecretsApiProvider;
    }

    @Override
    public OddSecretsProvider get() {
        // The OddSecrets is resolved once per get() call and stays fixed for the wrapper's
        // lifetime.
        return newInstance(oddSecretsApiProvider.get());
    }

    public static OddSecretsProviderFactory create(Provider<OddSecrets> oddSecretsApiProvider) {
        return new OddSecretsProviderFactory(oddSecretsApiProvider);
    }

    public static OddSecretsProvider newInstance(OddSecrets oddSecretsApi) {
        return new OddSecretsProvider(oddSecretsApi);
    }
}
