/*
 * Callback contract for network changes, device property changes, updates and scans, named events,
 * and a reset; it defines only method signatures.
 */
package com.gallarix.network2;

import android.net.NetworkInfo;

import com.gallarix.core.device.properties.model.DeviceProperty;

import java.util.List;

public interface ConnectivityListener {
    void onNetworkChanged(NetworkInfo info);

    void onPropertyChanged(DeviceProperty property);

    void onEvent(String triggeringEvent);

    void onPropertyUpdated(String eventName, String propertyData);

    void onPropertiesScanned(List<DeviceProperty> properties, String source);

    void onReset();
}
