/*
 * Contract for two threat-factor calls, each scoped by an app id: one sends a request message, and
 * one fetches details by threat id.
 */
package com.gallarix.api;

import com.gallarix.core.shared.model.AppThreatFactorsDetails;
import com.gallarix.threatfactors.ThreatFactorsRequest;
import com.gallarix.threatfactors.ThreatFactorsResponse;

public interface ThreatApi {
    ThreatFactorsResponse clientSideInvoke(ThreatFactorsRequest message, String appId) throws Exception;

    AppThreatFactorsDetails fetchThreatFactors(String threatId, String appId) throws Exception;
}
