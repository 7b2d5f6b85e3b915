package com.gallarix.core.policy.enums;

/** What a stored threat is about; its name is kept in the threat's type column. */
public enum ThreatType {
    APPLICATION, APK, PROPERTY, LOCAL_FILE, DEVICE_DETECTED_ATTRIBUTE
}
