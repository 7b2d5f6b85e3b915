package com.gallarix.core.model;

/**
 * Which root checks caused the current rooted state. Persisted as JSON by RootDetector, so a
 * reset can undo only the causes a new configuration turns off.
 */
public class RootDetectionCause {

    private boolean suFileFound;
    private boolean dmVerityChange;
    private boolean partitionRWPermission;
    private boolean unixSocketOpened;
    private boolean systemProperty;
    private boolean mountChange;
    private boolean magiskHide;

    public RootDetectionCause() {
    }

    /**
     * Clears every recorded cause.
     */
    public void reset() {
        suFileFound = false;
        dmVerityChange = false;
        partitionRWPermission = false;
        unixSocketOpened = false;
        systemProperty = false;
        mountChange = false;
        magiskHide = false;
    }

    public boolean getSuFileFound() {
        return suFileFound;
    }

    public void setSuFileFound(boolean suFileFound) {
        this.suFileFound = suFileFound;
    }

    public boolean getDmVerityChange() {
        return dmVerityChange;
    }

    public void setDmVerityChange(boolean dmVerityChange) {
        this.dmVerityChange = dmVerityChange;
    }

    public boolean getPartitionRWPermission() {
        return partitionRWPermission;
    }

    public void setPartitionRWPermission(boolean partitionRWPermission) {
        this.partitionRWPermission = partitionRWPermission;
    }

    public boolean getUnixSocketOpened() {
        return unixSocketOpened;
    }

    public void setUnixSocketOpened(boolean unixSocketOpened) {
        this.unixSocketOpened = unixSocketOpened;
    }

    public boolean getSystemProperty() {
        return systemProperty;
    }

    public void setSystemProperty(boolean systemProperty) {
        this.systemProperty = systemProperty;
    }

    public boolean getMountChange() {
        return mountChange;
    }

    public void setMountChange(boolean mountChange) {
        this.mountChange = mountChange;
    }

    public boolean isMagiskHide() {
        return magiskHide;
    }

    public void setMagiskHide(boolean magiskHide) {
        this.magiskHide = magiskHide;
    }

    @Override
    public String toString() {
        return "RootDetectionCause{suFileFound=" + suFileFound + ", dmVerityChange=" + dmVerityChange
                + ", partitionRWPermission=" + partitionRWPermission + ", unixSocketOpened=" + unixSocketOpened
                + ", systemProperty=" + systemProperty + ", mountChange=" + mountChange
                + ", magiskHide=" + magiskHide + '}';
    }
}
