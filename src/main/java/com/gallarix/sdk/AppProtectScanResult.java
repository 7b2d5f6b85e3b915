package com.gallarix.sdk;

/**
 * The outcome of one detection type in a scan.
 */
public class AppProtectScanResult {

    public enum Status {
        SUCCESS,
        FAILURE,
        TIMEOUT,
        NOT_SUPPORTED,
        UNAUTHORIZED
    }

    public final AppProtectDetectionType detectionType;

    public final Status status;

    public AppProtectScanResult(AppProtectDetectionType detectionType, Status status) {
        this.detectionType = detectionType;
        this.status = status;
    }

    @Override
    public String toString() {
        return "AppProtectScanResult{detectionType=" + detectionType + ", status=" + status + '}';
    }
}
