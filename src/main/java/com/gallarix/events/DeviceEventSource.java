/*
 * Contract for a device event hub: listeners register and unregister, and the source delivers
 * Event values or component-change sets to them. It also offers shortcuts for failure notices,
 * event reporting and the device id.
 */
package com.gallarix.events;

import java.util.Set;

public interface DeviceEventSource {

    enum Event {

        DEVICE_CLIENT_TOO_OLD,
        DEVICE_CONFIGURATION_RECEIVED,
        DEVICE_CONFIGURATION_FAILED,
        POLICY_DOWNLOADED,
        CONNECTED_TO_WIFI,
        CONNECTIVITY_CHANGED,
        AUTHORIZATION_FAILED,
        DEVICE_REMOVED;
    }

    void addListener(final DeviceEventListener listener);
    void removeListener(final DeviceEventListener listener);
    void dispatchEvent(Event event);
    void notifyAuthorizationFailed();
    void dispatchComponentsChanged(boolean activatedComponents, Set<String> changesSet);
    void notifyConfigurationFailed();
    void reportEvent(String event, String extra);
    String getDeviceId();
}
