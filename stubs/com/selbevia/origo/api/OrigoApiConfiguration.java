// Stand-in for the mobile-keys reader SDK (BLE/NFC readers and its server can't be had here), written from the project's callers.
package com.selbevia.origo.api;

import com.selbevia.origo.api.hce.OrigoNfcConfiguration;

public class OrigoApiConfiguration {
    private final String applicationId;
    private final String applicationDescription;
    private final OrigoNfcConfiguration nfcParameters;

    private OrigoApiConfiguration(Builder b) {
        applicationId = b.applicationId;
        applicationDescription = b.applicationDescription;
        nfcParameters = b.nfcParameters;
    }

    public String getApplicationId() { return applicationId; }

    public String getApplicationDescription() { return applicationDescription; }

    public OrigoNfcConfiguration getNfcParameters() { return nfcParameters; }

    public static class Builder {
        private String applicationId;
        private String applicationDescription;
        private OrigoNfcConfiguration nfcParameters;

        public Builder setApplicationId(String id) { applicationId = id; return this; }

        public Builder setApplicationDescription(String d) { applicationDescription = d; return this; }

        public Builder setNfcParameters(OrigoNfcConfiguration n) { nfcParameters = n; return this; }

        public OrigoApiConfiguration build() { return new OrigoApiConfiguration(this); }
    }
}
