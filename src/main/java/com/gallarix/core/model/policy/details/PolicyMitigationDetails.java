package com.gallarix.core.model.policy.details;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The details of a policy threat: what it is about and its findings. Stored as JSON in the
 * details column (see PolicyMitigationDetailsConverter).
 */
public class PolicyMitigationDetails {

    @SerializedName("metadata")
    private PolicyDetailsMetadata metadata;

    @SerializedName("findings")
    private List<PolicyDetailsFinding> findings;

    public PolicyMitigationDetails(PolicyDetailsMetadata metadata, List<PolicyDetailsFinding> findings) {
        this.metadata = metadata;
        this.findings = findings;
    }

    public PolicyDetailsMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(PolicyDetailsMetadata metadata) {
        this.metadata = metadata;
    }

    public List<PolicyDetailsFinding> getFindings() {
        return findings;
    }

    @Override
    public String toString() {
        return "PolicyMitigationDetails{metadata=" + metadata + ", findings=" + findings + '}';
    }
}
