package com.gallarix.core.model.policy;

/**
 * The display title and description of one named threat factor, as the policy gives it.
 */
public class ThreatFactorDescription {

    private String name;

    private String title;

    private String description;

    public ThreatFactorDescription() {
    }

    public ThreatFactorDescription(final String name, final String title, final String description) {
        this.name = name;
        this.title = title;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "ThreatFactorDescription{name='" + name + "', title='" + title + "', description='" + description + "'}";
    }
}
