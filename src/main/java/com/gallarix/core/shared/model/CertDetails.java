package com.gallarix.core.shared.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Details of one signing certificate of an app.
 */
public class CertDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sha1Thumbprint;
    private String issuer;
    private String subject;
    private Date notBefore;
    private Date notAfter;
    private String serialNumber;
    private int version;

    public CertDetails(String sha1Thumbprint, String issuer, String subject, Date notBefore, Date notAfter,
                       String serialNumber, int version) {
        this.sha1Thumbprint = sha1Thumbprint;
        this.issuer = issuer;
        this.subject = subject;
        this.notBefore = notBefore;
        this.notAfter = notAfter;
        this.serialNumber = serialNumber;
        this.version = version;
    }

    public String getSha1Thumbprint() {
        return sha1Thumbprint;
    }

    @Override
    public String toString() {
        return "CertDetails{sha1Thumbprint='" + sha1Thumbprint + "', issuer='" + issuer + "', subject='" + subject
                + "', notBefore=" + notBefore + ", notAfter=" + notAfter + ", serialNumber='" + serialNumber
                + "', version=" + version + '}';
    }
}
