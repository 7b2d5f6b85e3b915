package com.gallarix.detection;

import com.gallarix.sdk.server.apis.data.detection.DetectionType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Which detection areas the policy enables, from the detection_types setting. The type names are
 * the ones policy details use ("app", "network", "device_settings", "root"); an empty config
 * enables nothing.
 */
public class DetectionTypesConfig {

    private final Set<String> enabledTypes = new HashSet<>();

    public DetectionTypesConfig() {
    }

    public DetectionTypesConfig(List<DetectionType> detections) {
        if (detections != null) {
            for (DetectionType detection : detections) {
                if (detection != null && detection.isEnabled()) {
                    enabledTypes.add(detection.getType());
                }
            }
        }
    }

    public boolean isAppsEnabled() {
        return enabledTypes.contains("app");
    }

    public boolean isNetworkEnabled() {
        return enabledTypes.contains("network");
    }

    public boolean isPropertiesEnabled() {
        return enabledTypes.contains("device_settings");
    }

    public boolean isRootEnabled() {
        return enabledTypes.contains("root");
    }
}
