package com.gallarix.sdk.policy.model;

import com.gallarix.core.server.apis.VersionedObject;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The policy the server returns: mitigation groups, the mitigation of each threat factor, and the
 * SDK configuration values (a JSON object).
 */
public class Policy implements VersionedObject {

    private List<Group> groups = new ArrayList<>();

    private List<Mitigation> mitigations = new ArrayList<>();

    private JsonElement configurations;

    public Policy() {
    }

    public List<Group> getGroups() {
        return groups;
    }

    public List<Mitigation> getMitigations() {
        return mitigations;
    }

    public JsonElement getConfigurations() {
        return configurations;
    }

    @Override
    public String toString() {
        return "Policy{groups=" + groups + ", mitigations=" + mitigations + ", configurations=" + configurations + '}';
    }
}
