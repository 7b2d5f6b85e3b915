package com.gallarix.odd;

import com.velrino.odd.OnDeviceDetection;
import com.google.gson.Gson;
import com.gallarix.core.common.utils.encryption.EncryptedData;
import com.gallarix.root.Preconditions2;
import com.gallarix.text.StringUtils;

/**
 * Allows retrieval of the secret keys stored by ODD, like the encryption key and the decryption
 * keys.
 */
public abstract class BaseOddSecrets {

    private final OnDeviceDetection onDeviceDetection;
    /**
     * Set only after a load succeeds. It is volatile so other threads see the fully built object.
     */
    private volatile EncryptedData cachedData;

    public BaseOddSecrets(OnDeviceDetection onDeviceDetection) {
        this.onDeviceDetection = onDeviceDetection;
    }

    /**
     * @return the encryption key; fails if it is empty.
     */
    public String getEncryptionKey2() {

        String key = getEncryptedData().getEncryptionKey();
        Preconditions2.checkState(
                !StringUtils.isEmpty(key),
                "encryptionKey is empty");
        return key;
    }

    protected EncryptedData getEncryptedData() {

        EncryptedData encryptedData = cachedData;
        // There is no lock here. Threads that race past this check may each load and parse the
        // keys, and one result ends up cached.
        if (encryptedData == null) {
            onDeviceDetection.loadLibrary();
            final String encData = onDeviceDetection.getKeys();
            encryptedData = new Gson().fromJson(encData, EncryptedData.class);
            // Gson returns null for empty input. This check fails the call instead of caching
            // null.
            encryptedData = Preconditions2.requireNonNull(encryptedData, "data");
            cachedData = encryptedData;
        }
        return encryptedData;
    }
}
