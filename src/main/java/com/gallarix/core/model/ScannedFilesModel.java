package com.gallarix.core.model;

/**
 * A row of the scanned_files table: the app id (APK hash) found for a scanned file's key.
 */
public class ScannedFilesModel {

    public static final String TABLE_NAME = "scanned_files";

    public Long id;

    public String appKey;

    public String appId;

    public ScannedFilesModel() {
    }

    public ScannedFilesModel(String appKey, String appId) {
        this.appKey = appKey;
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    @Override
    public String toString() {
        return "ScannedFilesModel{id=" + id + ", appKey='" + appKey + "', appId='" + appId + "'}";
    }
}
