package com.gallarix.core.common.http;

import java.security.cert.X509Certificate;
import java.util.Set;

/** The platform's trust check refused the server's certificate chain. */
public class InvalidCertificateException extends CertificatePinningException {
    public InvalidCertificateException(Throwable cause, X509Certificate[] chain, Set<String> publicKeys) {
        super(cause, chain, publicKeys);
    }
}
