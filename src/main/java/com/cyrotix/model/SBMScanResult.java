/*
 * Holds one scan outcome as an optional error plus numeric detection type and result, fixed at
 * construction.
 */
package com.cyrotix.model;

public class SBMScanResult {
    final Throwable error;
    final Double detectionType;
    final Double result;

    public SBMScanResult(Throwable error, Double detectionType, Double result) {
        this.error = error;
        this.detectionType = detectionType;
        this.result = result;
    }
}
