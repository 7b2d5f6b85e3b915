package com.gallarix.database;

import com.gallarix.core.model.ArpRecordModel;

/**
 * DAO for the arp_records table; DeviceDao_Impl is its hand-written Room-style body.
 */
public abstract class DeviceDao {
    public abstract void insert(ArpRecordModel record);

    /** Updates the record of the same ssid, bssid and gateway IP, or stores it when there is none. */
    public abstract void update(ArpRecordModel record);

    public abstract ArpRecordModel findRecord(String ssid, String bssid, String gwIp);

    /** Deletes the records last updated before the given time. */
    public abstract void deleteRecordsBefore(long lastUpdate);
}
