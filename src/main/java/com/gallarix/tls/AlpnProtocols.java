package com.gallarix.tls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;
import javax.net.ssl.SSLSocket;

import okhttp3.Protocol;

/** Sets up and reads back ALPN on a TLS socket. */
public interface AlpnProtocols {
    void configureAlpn(SSLSocket sslSocket, String hostname, List<Protocol> protocols) throws IOException;

    @Nullable
    String getSelectedProtocol(SSLSocket sslSocket);

    /** The ALPN names of {@code protocols}; HTTP/1.0 has no ALPN name and is left out. */
    static List<String> encode(List<Protocol> protocols) {
        List<String> names = new ArrayList<>(protocols.size());
        for (Protocol protocol : protocols) {
            if (protocol != Protocol.HTTP_1_0) {
                names.add(protocol.toString());
            }
        }
        return names;
    }
}
