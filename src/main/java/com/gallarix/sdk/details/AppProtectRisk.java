/*
 * Converts a threat model into its id, its typed metadata and a list of findings, and takes each
 * finding's description from the threat's group map.
 */
package com.gallarix.sdk.details;

import com.gallarix.core.model.policy.details.PolicyDetailsFinding;
import com.gallarix.core.model.policy.details.PolicyMitigationDetails;
import com.gallarix.core.shared.model.BasicThreatModel;
import com.gallarix.root.Preconditions2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppProtectRisk {
    public final String threatId;
    public final AppProtectMetadata metadata;
    public final List<AppProtectFinding> findings;

    public AppProtectRisk(BasicThreatModel threat) {
        this.threatId = threat.getThreatId();

        PolicyMitigationDetails mitigationDetails = Preconditions2.requireNonNull(threat.getDetails(), "policyMitigationDetails");
        this.metadata = new AppProtectMetadata(mitigationDetails.getMetadata());

        // The list is filled in source order, with one entry per finding.
        this.findings = new ArrayList<>();
        List<PolicyDetailsFinding> detailsFindings = mitigationDetails.getFindings();
        Map<String, String> spGroups = threat.getGroups();
        // A null findings list gives an empty list, not null.
        if (detailsFindings != null) {
            for (PolicyDetailsFinding finding : detailsFindings) {
                String spDescription = null;
                // A missing map or a missing key both give a null description: with groups
                // {g1=Scan}, a finding in g1 gets Scan and one in g2 gets null.
                if (spGroups != null) {
                    spDescription = spGroups.get(finding.mGroup);
                }
                this.findings.add( new AppProtectFinding(finding, spDescription));
            }
        }
    }

    @Override
    public String toString() {
        return "AppProtectRisk(threatId=" + this.threatId + ", metadata=" + this.metadata + ", findings=" + this.findings + ")";
    }
}
