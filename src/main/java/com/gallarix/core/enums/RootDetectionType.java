package com.gallarix.core.enums;

/**
 * Outcome of a root check.
 */
public enum RootDetectionType {
    NONE,
    ROOTED
}
