package com.gallarix.core.enums;

/** The kind of man-in-the-middle attack a network check found, NONE when it found none. */
public enum MitmAttackType {
    NONE, CAPTIVE, STRIPPING, PROTOCOL_DOWNGRADE, PINNING, INVALID_CERT
}
