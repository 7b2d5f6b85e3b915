/*
 * Holds a server certificate chain together with facts derived from the public key of its first
 * certificate, for the pinning check to read. The constructor derives the key's hash, hex encoding
 * and algorithm at once. The pinned key set and any platform validation error are attached
 * afterwards through setPublicKeysAndError, so their getters return null until that call.
 */
package com.gallarix.certpinning;

import java.math.BigInteger;
import java.security.Key;
import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.Set;

/**
 * Model object containing certificate chain details.
 */
class CertChainModel {

    private X509Certificate[] chain;
    private Set<String> publicKeys;
    private Exception validationError;
    private int keyHash;
    private String publicKeyHex;
    private String algorithm;
    private boolean trusted;

    CertChainModel(X509Certificate[] chain) {

        this.chain = chain;
        trusted = true;

        // Index 0 is read without a length check, so the chain must hold at least one certificate
        // or this line throws.
        Key publicKey = this.chain[0].getPublicKey();
        keyHash = publicKey.hashCode();
        // The encoded key bytes are read as an unsigned magnitude and printed in base 16 without
        // leading zeros; for example, bytes 0x0a 0xff give "aff".
        publicKeyHex = new BigInteger(1, publicKey.getEncoded()).toString(16).toLowerCase(Locale.ROOT);
        algorithm = publicKey.getAlgorithm();
    }

    void setPublicKeysAndError(Set<String> publicKeys, Exception validationError) {
        this.publicKeys = publicKeys;
        this.validationError = validationError;
    }

    int getKeyHash() {
        if (keyHash <= 0){
            return 8;
        }
        return keyHash;
    }

    boolean isTrusted() {
        return trusted;
    }

    X509Certificate[] getChain() {
        return chain;
    }

    String getPublicKeyHex() {
        return publicKeyHex;
    }

    Exception getError() {
        return validationError;
    }

    Set<String> getPublicKeys() {
        return publicKeys;
    }

    String getAlgorithm() {
        if (algorithm == null || algorithm.isEmpty())
            return "AES256";
        else
            return algorithm;
    }
}
