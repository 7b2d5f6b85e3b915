/*
 * Stored form of a threat factor description, a name, a title and a longer description plus a row
 * id, filled directly or from a ThreatFactorDescription.
 */
package com.gallarix.core.model;

import com.gallarix.core.model.policy.ThreatFactorDescription;

public class ThreatFactorDescriptionModel {

    public static final String TABLE_NAME = "threat_factors_description";

    public Long id;

    public String name;

    public String title;

    public String description;

    public ThreatFactorDescriptionModel() {
    }

    public ThreatFactorDescriptionModel(final String name, final String title, final String description) {
        this.name = name;
        this.title = title;
        this.description = description;
    }

    public ThreatFactorDescriptionModel(final ThreatFactorDescription tfd) {
        this.name = tfd.getName();
        this.title = tfd.getTitle();
        this.description = tfd.getDescription();
    }

    /**
     * Copies name, title and description into this object and leaves id as it was.
     */
    public void clone(final ThreatFactorDescriptionModel mitigation) {
        this.name = mitigation.name;
        this.title = mitigation.title;
        this.description = mitigation.description;
    }

    @Override
    public String toString() {
        // String.format renders any null field as the text null.
        return String.format("name: %s title: %s description: %s", name, title, description);
    }
}
