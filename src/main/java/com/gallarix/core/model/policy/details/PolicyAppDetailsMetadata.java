package com.gallarix.core.model.policy.details;

import com.google.gson.annotations.SerializedName;

/**
 * Metadata of type "app": the app a policy threat was raised for.
 */
public class PolicyAppDetailsMetadata extends PolicyDetailsMetadata {

    public static final String TYPE = "app";

    @SerializedName("app_name")
    public String appName;

    @SerializedName("package_name")
    public String packageName;

    @SerializedName("app_id")
    public String appId;

    @SerializedName("path")
    public String path;

    public PolicyAppDetailsMetadata(String appName, String packageName, String appId, String path) {
        super(TYPE);
        this.appName = appName;
        this.packageName = packageName;
        this.appId = appId;
        this.path = path;
    }

    @Override
    public String toString() {
        return "PolicyAppDetailsMetadata{appName='" + appName + "', packageName='" + packageName
                + "', appId='" + appId + "', path='" + path + "'}";
    }
}
