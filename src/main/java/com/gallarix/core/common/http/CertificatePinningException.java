package com.gallarix.core.common.http;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Set;

/** The server's certificate chain does not match the pinned public keys. */
public class CertificatePinningException extends CertificateException {
    private final X509Certificate[] chain;
    private final Set<String> publicKeys;

    public CertificatePinningException(String message, X509Certificate[] chain, Set<String> publicKeys) {
        super(message);
        this.chain = chain;
        this.publicKeys = publicKeys;
    }

    public CertificatePinningException(Throwable cause, X509Certificate[] chain, Set<String> publicKeys) {
        super(cause);
        this.chain = chain;
        this.publicKeys = publicKeys;
    }

    public X509Certificate[] getChain() {
        return chain;
    }

    public Set<String> getPublicKeys() {
        return publicKeys;
    }
}
