package com.gallarix.sdk;

/**
 * Background detection setting of one detection area. SdkConfig stores the ordinal, so the order
 * of the constants is the persisted value.
 */
public enum AppProtectDetectionSettings {
    BACKGROUND_ALL,
    BACKGROUND_OFF,
    BACKGROUND_SCHEDULED,
    BACKGROUND_EVENTS,
    BACKGROUND_NO_SCANS
}
