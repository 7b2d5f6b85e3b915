/*
 * Mutable record of the connected network's SSID and BSSID, the gateway's IP and MAC, and a
 * last-update timestamp. Equality and hashing cover all five fields. It does not implement
 * Serializable.
 */
package com.gallarix.core.shared.model;

/**
 * Represents an ARP record of a gateway
 */
public class ArpRecord {

    // current connected ssid
    private String mSsid;

    // current connected bssid
    private String mBssid;

    // gateway ip address
    private String mGatewayIp;

    // gateway mac address
    private String mGatewayMac;

    // timestamp for last update
    private long mLastUpdate;

    /**
     * Leaves every string null and the timestamp 0.
     */
    public ArpRecord() {
        super();
    }

    /**
     * Requires the exact same class, so a subclass instance never equals an ArpRecord.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ArpRecord arpRecord = (ArpRecord) o;

        // The timestamp takes part, so two records for the same gateway taken at different times
        // are unequal.
        if (mLastUpdate != arpRecord.mLastUpdate) return false;
        if (mSsid != null ? !mSsid.equals(arpRecord.mSsid) : arpRecord.mSsid != null) return false;
        if (mBssid != null ? !mBssid.equals(arpRecord.mBssid) : arpRecord.mBssid != null)
            return false;
        if (mGatewayIp != null ? !mGatewayIp.equals(arpRecord.mGatewayIp) : arpRecord.mGatewayIp != null)
            return false;
        // Two null MACs count as equal; a null and a non-null MAC do not.
        return mGatewayMac != null ? mGatewayMac.equals(arpRecord.mGatewayMac) : arpRecord.mGatewayMac == null;
    }

    public String getBssid() {
        return mBssid;
    }

    public String getGatewayIp() {
        return mGatewayIp;
    }

    public String getGatewayMac() {
        return mGatewayMac;
    }

    public long getLastUpdate() {
        return mLastUpdate;
    }

    public String getSsid() {
        return mSsid;
    }

    @Override
    public int hashCode() {
        int result = mSsid != null ? mSsid.hashCode() : 0;
        result = 31 * result + (mBssid != null ? mBssid.hashCode() : 0);
        result = 31 * result + (mGatewayIp != null ? mGatewayIp.hashCode() : 0);
        result = 31 * result + (mGatewayMac != null ? mGatewayMac.hashCode() : 0);
        // Folds the long timestamp by XOR of its two halves. For example, 0x100000001 becomes
        // 0x100000000, whose int cast is 0.
        result = 31 * result + (int) (mLastUpdate ^ (mLastUpdate >>> 32));
        return result;
    }

    public void setBssid(String bssid) {
        mBssid = bssid;
    }

    public void setGatewayIp(String gatewayIp) {
        mGatewayIp = gatewayIp;
    }

    public void setGatewayMac(String gatewayMac) {
        mGatewayMac = gatewayMac;
    }

    public void setLastUpdate(long lastUpdate) {
        mLastUpdate = lastUpdate;
    }

    public void setSsid(String ssid) {
        mSsid = ssid;
    }

    @Override
    public String toString() {
        return "ArpRecord{" +
                "mSsid='" + mSsid + '\'' +
                ", mBssid='" + mBssid + '\'' +
                ", mGatewayIp='" + mGatewayIp + '\'' +
                ", mGatewayMac='" + mGatewayMac + '\'' +
                ", mLastUpdate=" + mLastUpdate +
                '}';
    }

    /**
     * Stores each argument as given, with no null check.
     */
    public ArpRecord(String ssid, String bssid, String gatewayIp, String gatewayMac, long lastUpdate) {
        mSsid = ssid;
        mBssid = bssid;
        mGatewayIp = gatewayIp;
        mGatewayMac = gatewayMac;
        mLastUpdate = lastUpdate;
    }
}
