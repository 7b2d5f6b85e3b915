/*
 * Builds the platform trust managers that the pinned managers wrap, and runs their server chain
 * checks. verifyServerChain runs the platform check and records any failure instead of throwing.
 * It then hands a CertChainModel to CertificatePinningChecker, which accepts a leaf key found in
 * the pinned set, or else falls back to isWhitelisted. verifyServerChainWithFallback uses only the
 * given trust manager and consults isWhitelisted when that manager rejects the chain.
 */
package com.gallarix.certpinning;

import android.os.Build;

import com.gallarix.core.common.http.CertificatePinningException;
import com.gallarix.core.common.http.InvalidCertificateException;
import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.log.Log2;

import java.math.BigInteger;
import java.net.Socket;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Set;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

class PinningTrustUtils {

    static X509TrustManager getPublicKeyTrustManager() throws CertificateException {
        int apiLevel = Build.VERSION.SDK_INT;

        // Step 1, initialize a trust manager with an empty key store.
        try {
            // Loading with null input yields an empty key store, so the trust manager built from
            // it starts with no trust anchors of its own.
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
            trustManagerFactory.init(keyStore);

            // Step 2, take first trust manager that fits the default implementation of X509 trust manager
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                // On API 24 and above, an extended manager is returned as soon as it appears;
                // otherwise the first manager implementing X509TrustManager is returned, and later
                // ones are ignored.
                if (apiLevel >= Build.VERSION_CODES.N &&
                        trustManager instanceof X509ExtendedTrustManager) {
                    return (X509ExtendedTrustManager) trustManager;
                }
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (Exception exception) {
            // Key store and factory setup failures are wrapped, so the pinned managers'
            // constructors see only CertificateException.
            throw new CertificateException(exception);
        }
        // Reached only when the factory offers no X509 trust manager at all.
        throw new CertificateException(
                "Could find public key X509 trust manager. [api=" + apiLevel + "]");
    }

    static X509TrustManager getWhitelistTrustManager() throws CertificateException {
        int apiLevel = Build.VERSION.SDK_INT;

        // Step 1, initialize a default trust manager.
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initialising with a null key store makes the factory use the platform's default
            // trust anchors.
            trustManagerFactory.init((KeyStore) null);

            // Step 2, take first trust manager that fits the default implementation of X509 trust manager
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                if (apiLevel >= Build.VERSION_CODES.N &&
                        trustManager instanceof X509ExtendedTrustManager) {
                    return (X509ExtendedTrustManager) trustManager;
                }
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (Exception exception) {
            throw new CertificateException(exception);
        }
        throw new CertificateException(
                "Could find white list X509 trust manager. [api=" + apiLevel + "]");
    }

    static void verifyServerChain(X509Certificate[] chain,
                                  String authType,
                                  SSLEngine sslEngine,
                                  Socket socket,
                                  Set<String> publicKeys,
                                  NetworkUtils networkUtils,
                                  String logTag) throws CertificatePinningException {
        // Validate chain has at least one certificate
        if (chain == null) {
            // Null and empty chains are rejected with an unchecked exception before any trust
            // manager runs, because CertChainModel reads chain[0].
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
        }
        if (chain.length <= 0) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
        }

        Exception validationError = null;
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
            // Initialized with null to get default trust managers.
            trustManagerFactory.init((KeyStore) null);
            // Every default manager checks the chain in turn, and the first one that throws ends
            // the loop; that exception becomes the validation error.
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                // Extended check when an engine or socket is given on API 24 and above, else the regular way
                if ((sslEngine != null || socket != null) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The engine or socket overload is used only when one of them is given and the
                    // API level is 24 or above; the engine is preferred when both are present.
                    if (sslEngine != null) {
                        ((X509ExtendedTrustManager) trustManager).checkServerTrusted(chain, authType, sslEngine);
                    } else {
                        ((X509ExtendedTrustManager) trustManager).checkServerTrusted(chain, authType, socket);
                    }
                } else {
                    ((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
                }
            }
        } catch (Exception e) {
            // The failure is kept rather than thrown, so that CertificatePinningChecker can still
            // accept the chain through the whitelist, or report this error in an
            // InvalidCertificateException.
            validationError = e;
        }

        CertChainModel chainModel = new CertChainModel(chain);
        chainModel.setPublicKeysAndError(publicKeys, validationError);

        CertificatePinningChecker pinningChecker = new CertificatePinningChecker();
        if (chainModel.isTrusted()) {
            if (chainModel.getKeyHash() < 0) {
                Log2.info("Certificate pinning has detected");
                return;
            } else {
                // verify returns normally only when the leaf key is pinned with no validation
                // error, or when the chain is whitelisted; otherwise it throws.
                pinningChecker.init(chainModel, networkUtils);
                pinningChecker.verify();
            }
        }

    }

    static void verifyServerChainWithFallback(X509Certificate[] chain,
                                              X509TrustManager defaultTrustManager,
                                              String authType,
                                              SSLEngine sslEngine,
                                              Socket socket,
                                              NetworkUtils networkUtils,
                                              String logTag) throws InvalidCertificateException {
        // Validate chain has at least one certificate
        if (chain == null) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
        }
        if (chain.length <= 0) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
        }

        try {
            if ((sslEngine != null || socket != null) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (sslEngine != null) {
                    ((X509ExtendedTrustManager) defaultTrustManager).checkServerTrusted(chain, authType, sslEngine);
                } else {
                    ((X509ExtendedTrustManager) defaultTrustManager).checkServerTrusted(chain, authType, socket);
                }
            } else {
                defaultTrustManager.checkServerTrusted(chain, authType);
            }
        } catch (Exception exception) {
            // A chain rejected by the platform still passes if isWhitelisted finds a listed key;
            // otherwise the original exception is wrapped with a null key set.
            if (!isWhitelisted(chain, networkUtils)) {
                throw new InvalidCertificateException(exception, chain, null);
            }
        }
    }

    static boolean isWhitelisted(X509Certificate[] chain, NetworkUtils networkUtils) {
        // Walks from the leaf. The leaf's key is looked up with no signature check, while each
        // later certificate must first verify the previous one's signature. For example, in [leaf,
        // intermediate, root] with only the root key listed, both links must verify before true is
        // returned.
        for (int i = 0; i < chain.length; i++) {
            X509Certificate certificate = chain[i];
            if (i > 0) {
                try {
                    chain[i - 1].verify(certificate.getPublicKey());
                } catch (Exception exception) {
                    // A broken signature link ends the search with false, even if a later
                    // certificate's key is listed.
                    return false;
                }
            }
            Key publicKey = certificate.getPublicKey();
            // toString(16) already yields lowercase digits, so this hex has the same form as
            // CertChainModel's.
            String publicKeyHex = new BigInteger(1, publicKey.getEncoded()).toString(16);
            if (networkUtils.isWifiWhiteListPublicKey(publicKeyHex)) {
                Log2.info("Cert found in whitelist");
                return true;
            }
        }
        return false;
    }
}
