/*
 * Encrypts UTF-8 text with AES in CBC mode with PKCS5 padding and returns Base64, and reverses
 * that on decrypt. It uses the key string from OddSecrets unless a key is passed in. encrypt and
 * decrypt swallow every exception and return an empty string, so a failed decrypt looks the same
 * as the decrypt of an empty plaintext. The WithDefaultKey and WithKey methods let the exceptions
 * through.
 */
package com.gallarix.root;

import android.util.Base64;

import com.gallarix.log.Log2;
import com.gallarix.odd.OddSecrets;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

public class TextCipher {

    private static byte[] IV = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final OddSecrets secrets;


    @Inject
    public TextCipher(OddSecrets secrets) {
        this.secrets = secrets;
    }

    private String encryptBytes(final byte[] key, final byte[] clearBytes) throws GeneralSecurityException {
        IvParameterSpec ivspec = new IvParameterSpec(IV);
        // AES accepts only 16, 24 or 32 key bytes, so the UTF-8 bytes of the key string must have
        // one of those lengths or init throws InvalidKeyException.
        SecretKeySpec keyspec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
        // Base64.DEFAULT wraps long output with line breaks; decryptBytes decodes with the same
        // flag, which accepts them.
        return Base64.encodeToString(cipher.doFinal(clearBytes), Base64.DEFAULT);
    }


    public String decrypt(final String encryptedString) {
        try {
            return decryptWithDefaultKey(encryptedString);
        } catch (Exception e) {
            Log2.error("Error in decryption", e);
        }
        return "";
    }

    public String encrypt(final String encString) {
        try {
            return encryptWithDefaultKey(encString);
        } catch (Exception e) {
            Log2.error("Error in encryption", e);
        }
        return "";
    }


    public String encryptWithDefaultKey(final String encString) throws UnsupportedEncodingException, GeneralSecurityException {
        byte[] key = secrets.getEncryptionKey2().getBytes("UTF-8");
        byte[] data = encString.getBytes("UTF-8");
        return encryptBytes(key, data);
    }


    public String decryptWithKey(final String decryptionKey, final String decryptedString) throws UnsupportedEncodingException, GeneralSecurityException {
        byte[] key = decryptionKey.getBytes("UTF-8");
        // These are the bytes of the Base64 text, not ciphertext; decryptBytes decodes them first.
        byte[] secretData = decryptedString.getBytes("UTF-8");
        return new String(decryptBytes(key, secretData), "UTF-8");
    }


    private byte[] decryptBytes(final byte[] key, final byte[] encryptedString) throws GeneralSecurityException {
        byte[] encrypted = Base64.decode(encryptedString, Base64.DEFAULT);
        IvParameterSpec ivspec = new IvParameterSpec(IV);
        SecretKeySpec keyspec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);

        return cipher.doFinal(encrypted);
    }

    public String decryptWithDefaultKey(final String encryptedStringString) throws UnsupportedEncodingException, GeneralSecurityException {
        return decryptWithKey(secrets.getEncryptionKey2(), encryptedStringString);
    }
}
