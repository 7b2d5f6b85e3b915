/*
 * Holds one named device property as text: a key, a value and a source that defaults to "DEVICE".
 * It also keeps an optional extra detail string and two timestamps. Boolean values are stored as
 * "true" or "false", so string and boolean callers share one field. Equality and hashing use only
 * the key, the value and lastSigTime, so two readings taken at different moments with the same
 * result count as equal.
 */
package com.gallarix.core.device.properties.model;

import java.io.Serializable;

public class DeviceProperty implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 4423853008250976378L;
    String key;
    String value;
    long lastSigTime;
    long eventTimestamp;
    String source = "DEVICE";
    String extra;

    /**
     * Leaves eventTimestamp and lastSigTime at 0 and the key, value and extra at null. The caller
     * must set them.
     */
    public DeviceProperty(){

    }
    /**
     * Stamps the property with the wall-clock time when it is created. lastSigTime stays 0.
     */
    public DeviceProperty(final String key, final String value, final String extra) {
        this.key = key;
        this.value = value;
        this.extra = extra;
        this.eventTimestamp = System.currentTimeMillis();
    }

    /**
     * For example, passing true stores the string "true".
     */
    public DeviceProperty(final String key, final boolean value, final String extra) {
        this(key, Boolean.toString(value), extra);
    }

    public DeviceProperty(final String key, final boolean value) {
        this(key, Boolean.toString(value),null);

    }
    public String getKey() {
        return key;
    }
    public String getValue() {
        return value;
    }

    public void setKey(final String key) {
        this.key = key;
    }
    public void setValue(final String value) {
        this.value = value;
    }
    /**
     * Stores the text form, so setValue(false) leaves value equal to "false".
     */
    public void setValue(final boolean value) {
        setValue(Boolean.toString(value));
    }
    
    public String getSource() {
        return source;
    }
    public void setSource(final String source) {
        this.source = source;
    }

    public long getLastSigTime() {
        return lastSigTime;
    }
    
    public void setLastSigTime(final long lastSigTime) {
        this.lastSigTime = lastSigTime;
    }

    public long getEventTimestamp() {
        return eventTimestamp;
    }

    public void setEventTimestamp(long eventTimestamp) {
        this.eventTimestamp = eventTimestamp;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Uses the same three fields as equals (key, lastSigTime, value), which keeps the equals and
     * hashCode contract. The source, extra and eventTimestamp fields do not change the hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((key == null) ? 0 : key.hashCode());
        // Folds the 64-bit long into an int by XOR-ing its high and low 32 bits.
        result = prime * result + (int) (lastSigTime ^ (lastSigTime >>> 32));
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares exact runtime classes, so a subclass instance is never equal to a plain
        // DeviceProperty.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DeviceProperty other = (DeviceProperty) obj;
        if (key == null) {
            if (other.key != null) {
                return false;
            }
        } else if (!key.equals(other.key)) {
            return false;
        }
        if (lastSigTime != other.lastSigTime) {
            return false;
        }
        if (value == null) {
            if (other.value != null) {
                return false;
            }
        } else if (!value.equals(other.value)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "DeviceProperty [key=" + key + ", value=" + value + 
                ", extra= "+ extra +
                ", lastSigTime=" + lastSigTime 
                + ", eventTimestamp=" + eventTimestamp + "]";
    }

}
