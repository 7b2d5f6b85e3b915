package com.gallarix.core.model.policy.details;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One mitigation group of a policy threat and the threat factors that matched it.
 */
public class PolicyDetailsFinding {

    @SerializedName("group")
    public String mGroup;

    @SerializedName("threat_factors")
    public List<String> mThreatFactors;

    public PolicyDetailsFinding(String group, List<String> threatFactors) {
        this.mGroup = group;
        this.mThreatFactors = threatFactors;
    }

    @Override
    public String toString() {
        return "PolicyDetailsFinding{group='" + mGroup + "', threatFactors=" + mThreatFactors + '}';
    }
}
