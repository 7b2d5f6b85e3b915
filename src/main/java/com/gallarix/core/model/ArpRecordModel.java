package com.gallarix.core.model;

/**
 * A row of the arp_records table: the gateway seen on a Wi-Fi network (ssid/bssid).
 */
public class ArpRecordModel {

    public static final String TABLE_NAME = "arp_records";

    public Long id;

    public String ssid;

    public String bssid;

    public String gwIp;

    public String gwMac;

    private long lastUpdate;

    public ArpRecordModel() {
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    @Override
    public String toString() {
        return "ArpRecordModel{id=" + id + ", ssid='" + ssid + "', bssid='" + bssid + "', gwIp='" + gwIp
                + "', gwMac='" + gwMac + "', lastUpdate=" + lastUpdate + '}';
    }
}
