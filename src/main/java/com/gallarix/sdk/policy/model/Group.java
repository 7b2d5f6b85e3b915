package com.gallarix.sdk.policy.model;

/**
 * A mitigation group of the policy, by name, with its summary text.
 */
public class Group {

    private String group;

    private String summary;

    public Group() {
    }

    public String getGroup() {
        return group;
    }

    public String getSummary() {
        return summary;
    }

    @Override
    public String toString() {
        return "Group{group='" + group + "', summary='" + summary + "'}";
    }
}
