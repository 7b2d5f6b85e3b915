/*
 * Callback contract a DeviceEventSource uses to deliver events and component changes.
 */
package com.gallarix.events;

import java.util.Set;

public interface DeviceEventListener {
    void onEvent(DeviceEventSource.Event event);
    void onComponentsChanged(boolean activatedComponents, Set<String> changesSet);
}
