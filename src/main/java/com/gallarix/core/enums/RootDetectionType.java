package com.gallarix.core.enums;

/** The outcome of a root check. */
public enum RootDetectionType {
    ROOTED, NOT_ROOTED
}
