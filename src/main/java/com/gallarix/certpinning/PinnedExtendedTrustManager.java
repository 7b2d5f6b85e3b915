package com.gallarix.certpinning;

import com.gallarix.core.common.utils.NetworkUtils;

import java.net.Socket;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Set;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * Trust manager to be used when pinning network calls.
 * <p>
 * Note: server chain verification also checks that the public key in the chain is validated by the OS
 * implementation.
 */
public class PinnedExtendedTrustManager extends X509ExtendedTrustManager {

    // passed as the caller to the server chain checks
    private static final String callerTag = "e";

    private final X509ExtendedTrustManager delegate;
    private final Set<String> publicKeys;
    private final NetworkUtils networkUtils;

    /**
     * Set from which the server certificates are drawn. If this set is <code>null</code>, it means
     * no pinning will be done (and we will only check that the OS accepts the certificates provided
     * by the server, or that one of them is whitelisted).
     */
    public PinnedExtendedTrustManager(NetworkUtils networkUtils, Set<String> publicKeys) throws CertificateException {
        this.publicKeys = publicKeys;
        this.delegate = (X509ExtendedTrustManager) (publicKeys != null ?
                PinningTrustUtils.getPublicKeyTrustManager() : PinningTrustUtils.getWhitelistTrustManager());
        this.networkUtils = networkUtils;
    }

    /**
     * {@inheritDoc}
     * Note: client checks are delegated to the wrapped trust manager.
     */
    @Override
    public void checkClientTrusted(final X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkServerTrusted(final X509Certificate[] chain, String authType) throws CertificateException {
        if (publicKeys != null) {
            PinningTrustUtils.verifyServerChain(chain, authType, null, null, publicKeys, networkUtils, callerTag);
        } else {
            PinningTrustUtils.verifyServerChainWithFallback(chain,
                    delegate, authType,
                    null,
                    null,
                    networkUtils,
                    callerTag);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
        delegate.checkClientTrusted(chain, authType, socket);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
        delegate.checkClientTrusted(chain, authType, engine);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
        if (publicKeys != null) {
            PinningTrustUtils.verifyServerChain(chain,
                    authType,
                    null,   // SSLEngine
                    socket,
                    publicKeys,
                    networkUtils,
                    callerTag);
        } else {
            PinningTrustUtils.verifyServerChainWithFallback(chain,
                    delegate, authType,
                    null,   // SSLEngine
                    socket,
                    networkUtils,
                    callerTag);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
        if (publicKeys != null) {
            PinningTrustUtils.verifyServerChain(chain,
                    authType,
                    engine,
                    null,   // Socket
                    publicKeys,
                    networkUtils,
                    callerTag);
        } else {
            PinningTrustUtils.verifyServerChainWithFallback(chain,
                    delegate, authType,
                    engine,
                    null,   // Socket
                    networkUtils,
                    callerTag);
        }
    }
}
