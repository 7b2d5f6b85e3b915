package com.gallarix.core.shared.model;

/**
 * A threat raised by a local file, named by its hash and path.
 */
public class LocalFileThreatInfo extends BasicThreatModel {

    private String hash;
    private String path;
    private String extra;

    public LocalFileThreatInfo() {
    }

    public String getHash() {
        return hash;
    }

    public void setHash(final String hash) {
        this.hash = hash;
    }

    public String getPath() {
        return path;
    }

    public void setPath(final String path) {
        this.path = path;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(final String extra) {
        this.extra = extra;
    }
}
