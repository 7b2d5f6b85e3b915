/*
 * Holds the results of several root checks as flags and text fields that other code fills in.
 * Callers then read them back, either one at a time or through one combined verdict. The text
 * fields are public, while most flags sit behind setters. Nothing here runs a check.
 */
package com.gallarix.core.common.utils;

public class RootStatus {

    public boolean isMagiskInstalled;
    private boolean magiskHideDetected;
    public String ports;
    private boolean dmVerityChanged = false;
    /**
     * Starts as true while every other flag starts as false, so a status that nobody has filled in
     * reports this state as on.
     */
    private boolean dmVerityOn = true;
    private boolean rwPermission = false;
    public String rwPermissionOutput = null;
    private boolean suFile = false;
    public String suFileDetection = null;
    public String suFileOutput = null;
    private boolean isSystemProperty = false;
    public String systemPropertyDetection = null;
    public String systemPropertyOutput = null;
    private boolean openUnixSocket = false;
    private String magiskHideDetectionDescription = null;

    // no-op: the dm-verity change state is not recorded
    public void setDmVerityChanged(boolean dmVerityChanged) { }

    public boolean magiskHideSucceededAndDetected() { return magiskHideDetected; }

    public String getMagiskHideDetectionDescription() { return magiskHideDetectionDescription; }

    /**
     * Stores the verdict and its description together, so the description always belongs to the
     * last result set.
     */
    public void setMagiskHideResult(boolean isDetected, String description) {
        magiskHideDetected = isDetected;
        magiskHideDetectionDescription = description;
    }

    public boolean hasUnixSocketOpened() { return openUnixSocket; }

    public void setOpenUnixSocket(boolean openUnixSocket) { this.openUnixSocket = openUnixSocket; }

    public boolean isSystemProperty() { return isSystemProperty; }

    public void setSystemProperty(boolean systemProperty) { isSystemProperty = systemProperty; }

    public boolean isDmVerityChanged() {
        return dmVerityChanged;
    }

    public boolean isDmVerityOn() {
        return dmVerityOn;
    }

    public void setDmVerityOn(boolean dmVerityOn) {
        this.dmVerityOn = dmVerityOn;
    }

    public boolean hasRwPermission() {
        return rwPermission;
    }

    public void setRwPermission(boolean rwPermission) {
        this.rwPermission = rwPermission;
    }

    public boolean hasSuFile() {
        return suFile;
    }

    public void setSuFile(boolean suFile) {
        this.suFile = suFile;
    }

    /**
     * True if any of five flags is set, such as after only setRwPermission(true). The su-file flag
     * and the public fields are not part of this result, so hasSuFile must be checked on its own.
     */
    public boolean oneOfTheRootedNonCommunityDetectionsIsPositive() {
        return (dmVerityChanged
                || rwPermission
                || openUnixSocket
                || isSystemProperty
                || magiskHideDetected);
    }

}
