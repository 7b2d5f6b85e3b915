package com.gallarix.sdk;

/**
 * The detection types a scan can ask for. The React Native module hands them to JS as ordinal + 1.
 */
public enum AppProtectDetectionType {
    DEVICE_SETTINGS,
    APP,
    NETWORK,
    ROOT
}
