package com.gallarix.core.enums;

/**
 * Outcome of one MITM check.
 */
public enum MitmAttackType {
    NONE,
    CAPTIVE,
    INVALID_CERT,
    PINNING,
    PROTOCOL_DOWNGRADE,
    STRIPPING
}
