/*
 * The five connection kinds returned by INetworkUtils.getConnectivityType.
 */
package com.gallarix.core.common.utils;

public enum ConnectivityType {
    NETWORK_OFF,
    WIFI,
    CELLULAR,
    BLUETOOTH,
    ETHERNET
}
