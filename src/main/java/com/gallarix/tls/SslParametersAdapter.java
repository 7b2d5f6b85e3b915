/*
 * Sets up ALPN and TLS session tickets on Android sockets through the platform SSLParameters API.
 * createIfSupported returns an adapter only on Android 10 (Q) or later, and only when the platform
 * Conscrypt parameters class can be loaded; otherwise it returns null. configureAlpn applies the
 * protocol list to a socket, and getSelectedProtocol reads back the protocol that was negotiated.
 */
package com.gallarix.tls;

import android.net.ssl.SSLSockets;
import android.os.Build;

import okhttp3.Protocol;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nullable;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

class SslParametersAdapter extends BaseSocketAdapter {
    SslParametersAdapter(Class<?> delegateClass) {
        super(delegateClass, null, null, null, null);
    }

    private void enableSessionTickets(SSLSocket socket) {
        // Session tickets are enabled only for sockets that SSLSockets accepts, because
        // setUseSessionTickets throws for sockets it does not support.
        if (SSLSockets.isSupportedSocket(socket)) {
            SSLSockets.setUseSessionTickets(socket, true);
        }
    }

    @Nullable
    public static AlpnProtocols createIfSupported() {
        try {
            if (BaseSocketAdapter.getSdkInt() >= Build.VERSION_CODES.Q) {
                Class<?> paramsClass = Class.forName("com.android.org.conscrypt.SSLParametersImpl");
                return new SslParametersAdapter(paramsClass);
            }
        } catch (ClassNotFoundException e) {
            // Conscrypt SSLParametersImpl not available
        }
        return null;
    }

    @Override
    public void configureAlpn(SSLSocket sslSocket, String hostname, List<Protocol> protocols) throws IOException {
        try {
            enableSessionTickets(sslSocket);
            // The socket's parameters are read, given the encoded protocol names, and written back
            // to the socket as a whole.
            SSLParameters sslParams = sslSocket.getSSLParameters();
            List<String> protocolsList = AlpnProtocols.encode(protocols);
            String[] protocolNames = protocolsList.toArray(new String[0]);
            sslParams.setApplicationProtocols(protocolNames);
            sslSocket.setSSLParameters(sslParams);
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from the platform calls is rethrown as an IOException,
            // so callers handle it like any other connection failure.
            throw new IOException("Android internal error", e);
        }
    }

    @Nullable
    @Override
    public String getSelectedProtocol(SSLSocket sslSocket) {
        String protocol = sslSocket.getApplicationProtocol();
        // An empty string means no protocol was negotiated, and null means none is known yet;
        // callers get null in both cases.
        return (protocol == null || protocol.isEmpty()) ? null : protocol;
    }
}
