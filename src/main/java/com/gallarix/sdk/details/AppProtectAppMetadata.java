/*
 * Holds identifying details of one app: package name, app name, id and file path. One constructor
 * copies these four fields from policy metadata, and the other takes them directly. Neither checks
 * the values, so any of them may be null.
 */
package com.gallarix.sdk.details;

import com.gallarix.core.model.policy.details.PolicyAppDetailsMetadata;

public class AppProtectAppMetadata {
    public final String packageName;
    public final String appName;
    public final String appId;
    public final String path;

    public AppProtectAppMetadata(PolicyAppDetailsMetadata metadata) {
        this.packageName = metadata.packageName;
        this.appName = metadata.appName;
        this.appId = metadata.appId;
        this.path = metadata.path;
    }

    public AppProtectAppMetadata(String packageName, String appName, String appId, String path) {
        this.packageName = packageName;
        this.appName = appName;
        this.appId = appId;
        this.path = path;
    }

    @Override
    public String toString() {
        return "AppProtectAppMetadata(packageName=" + this.packageName + ", appName=" + this.appName + ", appId=" + this.appId + ", path=" + this.path + ")";
    }
}
