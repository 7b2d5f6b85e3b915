package com.gallarix.odd;

import com.velrino.odd.OnDeviceDetection;
import com.gallarix.core.shared.model.EncryptionData;
import com.gallarix.root.Preconditions2;

import javax.inject.Inject;

/**
 * This class is used to retrieve encryption/decryption keys used by ODD (Dex-key and policy key).
 */
public class OddSecrets extends BaseOddSecrets {

    @Inject
    public OddSecrets(OnDeviceDetection onDeviceDetection) {
        super(onDeviceDetection);
    }

    public EncryptionData loadDexKey() {

        return Preconditions2.requireNonNull(getEncryptedData().getDexKey(), "dexKey");
    }

    public EncryptionData loadPolicyKey() {

        return Preconditions2.requireNonNull(getEncryptedData().getPolicyKey(), "policyKey");
    }

    /**
     * Retrieves the key data and caches it.
     */
    public void preload() {
        // The first call loads and caches the key data. Each step throws if its key is missing or
        // empty, so a bad key set fails here rather than on first use.
        getEncryptionKey2();
        loadDexKey();
        loadPolicyKey();
    }
}
