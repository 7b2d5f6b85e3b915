package com.gallarix.database;

import com.gallarix.core.model.DevicePropertyModel;

import java.util.List;

/**
 * DAO for the device_property table; DevicePropertyDao_Impl is its hand-written Room-style body.
 */
public abstract class DevicePropertyDao {
    public abstract void insertAll(List<DevicePropertyModel> properties);

    public abstract void deleteByKey(String key);

    public abstract List<DevicePropertyModel> getByKeys(List<String> keys);

    /** Every stored property whose key is not in the list. */
    public abstract List<DevicePropertyModel> getAllExcept(List<String> keys);

    /** The stored property of that key, or null. */
    public abstract DevicePropertyModel getByKey(String key);

    public abstract boolean existsForThreatId(String threatId);
}
