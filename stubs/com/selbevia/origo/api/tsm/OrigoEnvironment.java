// Stand-in for the mobile-keys reader SDK (its server can't be had here), written from the project's callers.
// The server address is a setting (system property "origo.server.url"), pointing at this machine
// unless set otherwise.
package com.selbevia.origo.api.tsm;

import okhttp3.CertificatePinner;
import okhttp3.HttpUrl;
import okhttp3.Request;

public final class OrigoEnvironment {
    public static final String SERVER_URL_PROPERTY = "origo.server.url";

    private OrigoEnvironment() {
    }

    public static HttpUrl serverUrl() {
        return HttpUrl.get(System.getProperty(SERVER_URL_PROPERTY, "http://127.0.0.1:8080/"));
    }

    public static CertificatePinner getCertificatePinner() {
        return CertificatePinner.DEFAULT;
    }

    public static Request.Builder getHttpRequest(String path) {
        return new Request.Builder().url(serverUrl().resolve(path));
    }
}
