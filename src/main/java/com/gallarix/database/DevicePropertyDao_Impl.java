package com.gallarix.database;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import com.gallarix.core.model.DevicePropertyModel;

import java.util.ArrayList;
import java.util.List;

public final class DevicePropertyDao_Impl extends DevicePropertyDao {
    private final RoomDatabase database;

    public DevicePropertyDao_Impl(RoomDatabase database) {
        this.database = database;
    }

    @Override
    public void insertAll(List<DevicePropertyModel> properties) {
        database.beginTransaction();
        try {
            for (DevicePropertyModel p : properties) {
                p.id = DaoSql.exec(database, "INSERT OR REPLACE INTO `device_property` (`Id`,`threat_id`,`key`,`value`,`extra`,`last_sig_time`,`event_timestamp`) VALUES (?,?,?,?,?,?,?)",
                        p.id, p.threatId, p.key, p.value, p.extra, p.lastSigTime, p.getEventTimestamp());
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteByKey(String key) {
        DaoSql.exec(database, "DELETE FROM device_property WHERE `key` = ?", key);
    }

    @Override
    public List<DevicePropertyModel> getByKeys(List<String> keys) {
        return read(DaoSql.query(database, "SELECT * FROM device_property WHERE `key` IN (" + DaoSql.marks(keys.size()) + ")", DaoSql.args(keys)));
    }

    @Override
    public List<DevicePropertyModel> getAllExcept(List<String> keys) {
        return read(DaoSql.query(database, "SELECT * FROM device_property WHERE `key` NOT IN (" + DaoSql.marks(keys.size()) + ")", DaoSql.args(keys)));
    }

    @Override
    public DevicePropertyModel getByKey(String key) {
        List<DevicePropertyModel> found = read(DaoSql.query(database, "SELECT * FROM device_property WHERE `key` = ? LIMIT 1", key));
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<DevicePropertyModel> read(Cursor c) {
        try {
            List<DevicePropertyModel> result = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                DevicePropertyModel p = new DevicePropertyModel();
                p.id = DaoSql.id(c, "Id");
                p.threatId = DaoSql.str(c, "threat_id");
                p.key = DaoSql.str(c, "key");
                p.value = DaoSql.str(c, "value");
                p.extra = DaoSql.str(c, "extra");
                p.lastSigTime = DaoSql.lng(c, "last_sig_time");
                p.setEventTimestamp(DaoSql.lng(c, "event_timestamp"));
                result.add(p);
            }
            return result;
        } finally {
            c.close();
        }
    }

    @Override
    public boolean existsForThreatId(String threatId) {
        Cursor c = DaoSql.query(database, "SELECT 1 FROM device_property WHERE threat_id = ? LIMIT 1", threatId);
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }
}
