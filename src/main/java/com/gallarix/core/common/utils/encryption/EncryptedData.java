package com.gallarix.core.common.utils.encryption;

/**
 * Keys read (as JSON, with Gson) from the detection library.
 */
public class EncryptedData {
    private String encryptionKey;
    private String dexKey;
    private String policyKey;

    public String getEncryptionKey() {
        return encryptionKey;
    }

    public String getDexKey() {
        return dexKey;
    }

    public String getPolicyKey() {
        return policyKey;
    }
}
