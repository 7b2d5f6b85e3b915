// Stand-in for the mobile-keys reader SDK (BLE/NFC readers and its server can't be had here), written from the project's callers.
package com.assaabloy.mobilekeys.api;

import java.util.Date;

public class EndpointInfo {
    private final boolean personalized;
    private final String seosId;
    private final Date lastServerSyncDate;
    private final String endpointAppVersion;
    private final String server;

    public EndpointInfo(boolean personalized, String seosId, Date lastServerSyncDate, String endpointAppVersion, String server) {
        this.personalized = personalized;
        this.seosId = seosId;
        this.lastServerSyncDate = lastServerSyncDate;
        this.endpointAppVersion = endpointAppVersion;
        this.server = server;
    }

    public boolean isPersonalized() { return personalized; }

    public String getSeosId() { return seosId; }

    public Date getLastServerSyncDate() { return lastServerSyncDate; }

    public String getEndpointAppVersion() { return endpointAppVersion; }

    public String getServer() { return server; }
}
