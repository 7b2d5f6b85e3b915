package com.gallarix.network;

import java.util.Objects;

/**
 * One entry of the persisted Wi-Fi history (stored as JSON by NetworkUtils). Two entries are the
 * same network when BSSID and SSID match; the time of the last connection is not part of it, so a
 * reconnect replaces the entry instead of adding one.
 */
public class WifiNetworkWrapper {

    private final long time;
    private final String bssid;
    private final String ssid;

    public WifiNetworkWrapper(long time, String bssid, String ssid) {
        this.time = time;
        this.bssid = bssid;
        this.ssid = ssid;
    }

    public long getTime() {
        return time;
    }

    public String getBssid() {
        return bssid;
    }

    public String getSsid() {
        return ssid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WifiNetworkWrapper)) {
            return false;
        }
        WifiNetworkWrapper other = (WifiNetworkWrapper) o;
        return Objects.equals(bssid, other.bssid) && Objects.equals(ssid, other.ssid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(bssid, ssid);
    }
}
