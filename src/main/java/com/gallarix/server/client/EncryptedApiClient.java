/*
 * Adds a response-decoding step for subclasses of BaseApiClient. Raw response bytes are decrypted
 * with DES in CBC mode with PKCS5 padding, using a key and IV stored as hex strings by OddSecrets,
 * and then read as UTF-8. If any step fails, the same bytes are read as UTF-8 text unchanged.
 */
package com.gallarix.server.client;

import com.gallarix.core.server.apis.VersionedObject;
import com.gallarix.gsonconfig.PolicyGsonBuilder;
import com.gallarix.log.Log2;
import com.gallarix.odd.OddSecrets;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

abstract class EncryptedApiClient<IN extends VersionedObject, OUT extends VersionedObject>
        extends BaseApiClient<IN, OUT> {
    private final OddSecrets oddSecretsApi;

    EncryptedApiClient(final Class<OUT> outputClazz, PolicyGsonBuilder gsonUtils, OddSecrets oddSecretsApi) {
        super(outputClazz, gsonUtils);
        this.oddSecretsApi = oddSecretsApi;
    }

    /**
     * Turns each pair of hex digits into one byte: "0aff" gives {0x0a, (byte) 0xff = -1}. An odd
     * trailing digit is dropped, and a non-hex pair throws NumberFormatException.
     */
    private byte[] hexToBytes(String hexString) {
        int len = hexString.length() / 2;
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            int offset = i * 2;
            data[i] = (byte) Integer.parseInt(hexString.substring(offset, offset + 2), 16);
        }
        return data;
    }

    String decryptOrPassThrough(byte[] clientResponse) {
        try {
            byte[] decrypted = decryptDes(clientResponse,
                    hexToBytes(oddSecretsApi.loadPolicyKey().getKey()),
                    hexToBytes(oddSecretsApi.loadPolicyKey().getIv()));

            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log2.info("Failed to decrypt input, trying to use as clear text [class=" + getClass().getName() + ", exception=" + e.getMessage() + "]");
            return new String(clientResponse, StandardCharsets.UTF_8);
        }
    }

    /**
     * CBC needs an eight-byte IV, the DES block size, so init throws for any other length;
     * decryptOrPassThrough catches that like every other failure here.
     */
    private byte[] decryptDes(byte[] input, byte[] key, byte[] iv) throws Exception {
        final IvParameterSpec ivSpec = new IvParameterSpec(iv);
        final SecretKeySpec keySpec = new SecretKeySpec(key, "DES");
        final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(input);
    }
}
