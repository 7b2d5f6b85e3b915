/*
 * A stateless ConnectivityListener whose six callbacks do nothing. Network changes, property
 * events and scan results are accepted and dropped, so one instance can serve many callers.
 */
package com.gallarix.noop;

import android.net.NetworkInfo;

import com.gallarix.core.device.properties.model.DeviceProperty;
import com.gallarix.network2.ConnectivityListener;

import java.util.List;

import javax.inject.Inject;

public final class NoOpNetworkListener implements ConnectivityListener {
    @Inject
    public NoOpNetworkListener() {
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onNetworkChanged(NetworkInfo networkInfo) {

    }

    @Override
    public void onPropertyChanged(DeviceProperty property) {

    }

    @Override
    public void onEvent(String triggeringEvent) {


    }

    @Override
    public void onPropertyUpdated(final String eventName, final String propertyData) {

    }

    @Override
    public void onPropertiesScanned(final List<DeviceProperty> properties, final String source) {

    }
}
