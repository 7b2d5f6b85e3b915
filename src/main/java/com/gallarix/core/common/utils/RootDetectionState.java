package com.gallarix.core.common.utils;

/**
 * The device's root state; stored by name.
 */
public enum RootDetectionState {
    Normal,
    RootedCommunity,
    RootedNonCommunity
}
