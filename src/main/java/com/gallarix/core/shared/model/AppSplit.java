package com.gallarix.core.shared.model;

import java.io.Serializable;

/**
 * One split APK of an installed app.
 */
public class AppSplit implements Serializable {

    private static final long serialVersionUID = 1L;

    private String splitHash;
    private String path;
    private long size;

    public AppSplit(String splitHash, String path, long size) {
        this.splitHash = splitHash;
        this.path = path;
        this.size = size;
    }

    public String getSplitHash() {
        return splitHash;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    @Override
    public String toString() {
        return "AppSplit{splitHash='" + splitHash + "', path='" + path + "', size=" + size + '}';
    }
}
