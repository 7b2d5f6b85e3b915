// Stand-in for the mobile-keys reader SDK (BLE/NFC readers and its server can't be had here), written from the project's callers.
package com.selbevia.origo.api;

import com.assaabloy.mobilekeys.api.EndpointInfo;

public class OrigoEndpointInfo {
    private final EndpointInfo endpointInfo;

    public OrigoEndpointInfo(EndpointInfo endpointInfo) {
        this.endpointInfo = endpointInfo;
    }

    public EndpointInfo getEndpointInfo() {
        return endpointInfo;
    }
}
