package com.gallarix.core.model;

/**
 * A row of the device_property table: a collected device property. threatId is the SHA-256 of key
 * followed by value.
 */
public class DevicePropertyModel {

    public static final String TABLE_NAME = "device_property";

    public Long id;

    public String threatId;

    public String key;

    public String value;

    public String extra;

    public long lastSigTime;

    private long eventTimestamp;

    public DevicePropertyModel() {
    }

    public DevicePropertyModel(String key, String value, String extra, String threatId, long eventTimestamp) {
        this.key = key;
        this.value = value;
        this.extra = extra;
        this.threatId = threatId;
        this.eventTimestamp = eventTimestamp;
    }

    public long getEventTimestamp() {
        return eventTimestamp;
    }

    public void setEventTimestamp(long eventTimestamp) {
        this.eventTimestamp = eventTimestamp;
    }

    @Override
    public String toString() {
        return "DevicePropertyModel{id=" + id + ", threatId='" + threatId + "', key='" + key + "', value='"
                + value + "', extra='" + extra + "', lastSigTime=" + lastSigTime + ", eventTimestamp="
                + eventTimestamp + '}';
    }
}
