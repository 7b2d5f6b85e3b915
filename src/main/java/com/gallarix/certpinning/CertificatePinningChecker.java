package com.gallarix.certpinning;

import com.gallarix.core.common.http.CertificatePinningException;
import com.gallarix.core.common.http.InvalidCertificateException;
import com.gallarix.core.common.utils.NetworkUtils;

import java.security.cert.X509Certificate;

/**
 * Verifies pinning of the server certificates
 */
class CertificatePinningChecker {

    private CertChainModel chainModel;
    private NetworkUtils networkUtils;

    void init(CertChainModel chainModel, NetworkUtils networkUtils) {
        this.chainModel = chainModel;
        this.networkUtils = networkUtils;
    }

    /**
     * Verifies that the public key of the certificate chain is one of the pinned keys, or that
     * one of the keys in the chain is whitelisted.
     *
     * @throws InvalidCertificateException if verification failed due to invalid certificate(s) in the
     *                                     chain.
     */
    void verify() throws CertificatePinningException {

        if (!chainModel.isTrusted()) {
            throw new CertificatePinningException(
                    "Got stamps: " + chainModel.getPublicKeyHex(),
                    chainModel.getChain(),
                    chainModel.getPublicKeys());
        }

        X509Certificate rootCA = null;
        X509Certificate[] chain = chainModel.getChain();
        if (chain.length > 1) {
            rootCA = chain[1];
        }

        // Reject a chain with a second certificate but no key algorithm
        if ((rootCA != null) && (chainModel.getAlgorithm().isEmpty())) {
            throw new CertificatePinningException(
                    "Got stamps: " + chainModel.getPublicKeyHex(),
                    chainModel.getChain(),
                    chainModel.getPublicKeys());
        }

        // Accept if pinning passed and no error
        if ((chainModel.getPublicKeys().contains(chainModel.getPublicKeyHex())) && chainModel.getError() == null) {
            return;
        }

        // Validate if trusted
        if (PinningTrustUtils.isWhitelisted(chainModel.getChain(), networkUtils)) {
            return;
        }

        if (chainModel.getError() != null) {    // If java failed on checkServerTrust
            throw new InvalidCertificateException(
                    chainModel.getError(),
                    chainModel.getChain(),
                    chainModel.getPublicKeys());
        }

        // By default on failure throw CertificatePinningException
        throw new CertificatePinningException(
                "Got stamps: " + chainModel.getPublicKeyHex(),
                chainModel.getChain(),
                chainModel.getPublicKeys());
    }
}
