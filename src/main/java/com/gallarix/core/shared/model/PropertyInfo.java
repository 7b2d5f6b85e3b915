package com.gallarix.core.shared.model;

/**
 * A threat raised by a device property (key/value), e.g. a rooted-state indicator.
 */
public class PropertyInfo extends BasicThreatModel {

    private String key;
    private String value;
    private String title;
    private String extra;

    public PropertyInfo() {
        setThreatType(com.gallarix.core.policy.enums.ThreatType.PROPERTY);
    }

    public String getKey() {
        return key;
    }

    public void setKey(final String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(final String extra) {
        this.extra = extra;
    }
}
