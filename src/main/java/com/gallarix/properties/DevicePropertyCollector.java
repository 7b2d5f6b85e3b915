/*
 * Contract for a named collector that receives a collection of device properties.
 */
package com.gallarix.properties;

import com.gallarix.core.device.properties.model.DeviceProperty;

import java.util.Collection;

public interface DevicePropertyCollector {

    String getName();

    void collect(Collection<DeviceProperty> deviceProperties);

}
