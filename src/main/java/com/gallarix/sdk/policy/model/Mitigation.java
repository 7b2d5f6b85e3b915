package com.gallarix.sdk.policy.model;

/**
 * The policy's mitigation for one threat factor: the group it belongs to.
 */
public class Mitigation {

    private String threat;

    private String group;

    public Mitigation() {
    }

    public String getThreat() {
        return threat;
    }

    public String getGroup() {
        return group;
    }

    @Override
    public String toString() {
        return "Mitigation{threat='" + threat + "', group='" + group + "'}";
    }
}
