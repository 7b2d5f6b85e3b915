package com.gallarix.core.model.policy;

/**
 * A device attribute the policy can raise a threat for: its property name, its threat id (sha)
 * and the threat factor it maps to.
 */
public class AttributeItem {

    public final String name;

    public final String sha;

    public final String threatFactor;

    public AttributeItem(final String name, final String sha, final String threatFactor) {
        this.name = name;
        this.sha = sha;
        this.threatFactor = threatFactor;
    }

    @Override
    public String toString() {
        return "AttributeItem{name='" + name + "', sha='" + sha + "', threatFactor='" + threatFactor + "'}";
    }
}
