package com.gallarix.core.common.utils.encryption;

import com.gallarix.core.shared.model.EncryptionData;

/**
 * Keys read (as JSON, with Gson) from the detection library.
 */
public class EncryptedData {
    private String encryptionKey;
    private EncryptionData dexKey;
    private EncryptionData policyKey;

    public String getEncryptionKey() {
        return encryptionKey;
    }

    public EncryptionData getDexKey() {
        return dexKey;
    }

    public EncryptionData getPolicyKey() {
        return policyKey;
    }
}
