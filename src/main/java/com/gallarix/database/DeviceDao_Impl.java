package com.gallarix.database;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import com.gallarix.core.model.ArpRecordModel;

public final class DeviceDao_Impl extends DeviceDao {
    private final RoomDatabase database;

    public DeviceDao_Impl(RoomDatabase database) {
        this.database = database;
    }

    @Override
    public void insert(ArpRecordModel r) {
        r.id = DaoSql.exec(database, "INSERT OR REPLACE INTO `arp_records` (`Id`,`ssid`,`bssid`,`gw_ip`,`gw_mac`,`last_update`) VALUES (?,?,?,?,?,?)",
                r.id, r.ssid, r.bssid, r.gwIp, r.gwMac, r.getLastUpdate());
    }

    @Override
    public void update(ArpRecordModel r) {
        // ArpTable builds the model from an ArpRecord, which has no id: the record is matched by
        // the same network and gateway that findRecord looks up. A network with no record yet gets
        // one: ArpPoisonDetector stores a first sighting as its baseline through update.
        long updated = DaoSql.exec(database, "UPDATE `arp_records` SET `gw_mac` = ?, `last_update` = ? WHERE ssid = ? AND bssid = ? AND gw_ip = ?",
                r.gwMac, r.getLastUpdate(), r.ssid, r.bssid, r.gwIp);
        if (updated == 0) {
            insert(r);
        }
    }

    @Override
    public ArpRecordModel findRecord(String ssid, String bssid, String gwIp) {
        Cursor c = DaoSql.query(database, "SELECT * FROM arp_records WHERE ssid = ? AND bssid = ? AND gw_ip = ? LIMIT 1", ssid, bssid, gwIp);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            ArpRecordModel r = new ArpRecordModel();
            r.id = DaoSql.id(c, "Id");
            r.ssid = DaoSql.str(c, "ssid");
            r.bssid = DaoSql.str(c, "bssid");
            r.gwIp = DaoSql.str(c, "gw_ip");
            r.gwMac = DaoSql.str(c, "gw_mac");
            r.setLastUpdate(DaoSql.lng(c, "last_update"));
            return r;
        } finally {
            c.close();
        }
    }

    @Override
    public void deleteRecordsBefore(long lastUpdate) {
        DaoSql.exec(database, "DELETE FROM arp_records WHERE last_update < ?", lastUpdate);
    }
}
