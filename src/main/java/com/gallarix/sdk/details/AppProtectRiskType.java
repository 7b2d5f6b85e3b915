/*
 * Maps a lowercase type string to a risk category and falls back to UNKNOWN.
 */
package com.gallarix.sdk.details;

import com.gallarix.log.Log2;
import com.gallarix.root.Preconditions2;

public enum AppProtectRiskType {
    APP,
    ROOT,
    DEVICE_SETTINGS,
    NETWORK,
    UNKNOWN;

    public static AppProtectRiskType fromType(String sbType) {
        try {
            String type = Preconditions2.requireNonNull(sbType, "type");
            // Matching is exact and case-sensitive, so App or APP logs an error and returns
            // UNKNOWN.
            switch (type) {
                case "app":
                    return APP;
                case "root":
                    return ROOT;
                case "device_settings":
                    return DEVICE_SETTINGS;
                case "network":
                    return NETWORK;
                default:
                    Log2.error("Unknown risk type: " + sbType);
                    return UNKNOWN;
            }
        } catch (Exception e) {
            Log2.error("Failed to parse risk type: " + sbType);
            return UNKNOWN;
        }
    }
}
