/*
 * Adapts OddSecrets to the DexKeyRetriever contract and exposes only the dex key.
 */
package com.gallarix.odd;

import com.gallarix.core.shared.model.EncryptionData;
import com.gallarix.dexloader.DexKeyRetriever;

import javax.inject.Inject;

/**
 * Provides the dex key held in the ODD secrets.
 */
public class OddSecretsProvider implements DexKeyRetriever {

    private final OddSecrets oddSecretsApi;

    @Inject
    public OddSecretsProvider(OddSecrets oddSecretsApi) {
        this.oddSecretsApi = oddSecretsApi;
    }

    @Override
    public EncryptionData fetchEncryptionData() {
        // The first call loads and parses the keys through OddSecrets; later calls on the same
        // OddSecrets reuse its cached data.
        return oddSecretsApi.loadDexKey();
    }
}
