package com.gallarix.core.shared.model;

/**
 * An AES key and IV, both hex strings, as stored (dex_keys setting) and as handed out by the ODD
 * secrets.
 */
public class EncryptionData {

    private String key;

    private String iv;

    public EncryptionData() {
    }

    public EncryptionData(String key, String iv) {
        this.key = key;
        this.iv = iv;
    }

    public String getKey() {
        return key;
    }

    public String getIv() {
        return iv;
    }
}
