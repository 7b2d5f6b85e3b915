package com.gallarix.core.model.apps;

/**
 * A row of the app_split table: one split APK (split_id is its SHA-256) of the app base_id.
 */
public class AppSplitModel {

    public static final String TABLE_NAME = "app_split";

    public String splitId;

    public String baseId;

    public String path;

    public long size;

    public AppSplitModel(String splitId, String baseId, String path, long size) {
        this.splitId = splitId;
        this.baseId = baseId;
        this.path = path;
        this.size = size;
    }

    @Override
    public String toString() {
        return "AppSplitModel{splitId='" + splitId + "', baseId='" + baseId + "', path='" + path + "', size=" + size + '}';
    }
}
