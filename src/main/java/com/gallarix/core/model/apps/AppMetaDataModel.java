package com.gallarix.core.model.apps;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the app_metadata table: a scanned app keyed by app_id (its APK hash).
 */
public class AppMetaDataModel {

    public static final String TABLE_NAME = "app_metadata";

    public String appId;

    public String packageName;

    public String name;

    public String version;

    public List<String> fingerprints = new ArrayList<>();

    public String path;

    public long reportTime;

    public String uploadStatus;

    public AppMetaDataModel() {
    }

    public AppMetaDataModel(String appId, String packageName, String name, String version,
                            List<String> fingerprints, String path) {
        this.appId = appId;
        this.packageName = packageName;
        this.name = name;
        this.version = version;
        this.fingerprints = fingerprints;
        this.path = path;
    }

    @Override
    public String toString() {
        return "AppMetaDataModel{appId='" + appId + "', packageName='" + packageName + "', name='" + name
                + "', version='" + version + "', fingerprints=" + fingerprints + ", path='" + path
                + "', reportTime=" + reportTime + ", uploadStatus='" + uploadStatus + "'}";
    }
}
