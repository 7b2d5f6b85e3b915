package com.gallarix.sdk.server.apis.data.detection;

/**
 * One entry of the detection_types setting (a JSON list read with Gson by SdkConfig): a
 * detection type by name and whether it is enabled.
 */
public class DetectionType {

    private String type;

    private boolean enabled;

    public DetectionType() {
    }

    public String getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        return "DetectionType{type='" + type + "', enabled=" + enabled + '}';
    }
}
