package com.gallarix.core.model.policy.details;

import com.google.gson.annotations.SerializedName;

/**
 * What a policy threat is about: "root", "network", "device_settings" or "app" (the last one as
 * PolicyAppDetailsMetadata).
 */
public class PolicyDetailsMetadata {

    @SerializedName("type")
    private String type;

    public PolicyDetailsMetadata(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "PolicyDetailsMetadata{type='" + type + "'}";
    }
}
