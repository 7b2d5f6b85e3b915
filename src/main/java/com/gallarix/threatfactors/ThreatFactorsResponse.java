package com.gallarix.threatfactors;

import com.gallarix.core.server.apis.VersionedObject;
import com.gallarix.core.shared.model.AppThreatFactorsDetails;

import java.util.List;

/**
 * The answer to a threat-factor query: the threat factors found for each app hash.
 */
public class ThreatFactorsResponse implements VersionedObject {

    private final List<AppThreatFactorsDetails> body;

    public ThreatFactorsResponse(List<AppThreatFactorsDetails> body) {
        this.body = body;
    }

    public List<AppThreatFactorsDetails> getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "ThreatFactorsResponse{body=" + body + '}';
    }
}
