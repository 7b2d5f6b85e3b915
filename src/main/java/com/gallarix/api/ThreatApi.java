package com.gallarix.api;

import com.gallarix.core.shared.model.AppThreatFactorsDetails;
import com.gallarix.threatscan.ThreatScanRequest;
import com.gallarix.threatscan.ThreatScanResponse;

public interface ThreatApi {
    /**
     * Both calls take the app id with their input and surface any failure as an exception.
     */
    ThreatScanResponse runThreatScan(ThreatScanRequest message, String appId) throws Exception;

    AppThreatFactorsDetails fetchThreatFactors(String threatId, String appId) throws Exception;
}
