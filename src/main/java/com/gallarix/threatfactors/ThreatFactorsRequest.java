package com.gallarix.threatfactors;

import com.gallarix.core.server.apis.VersionedObject;

import java.util.List;

/**
 * A threat-factor query: the app hashes to look up.
 */
public class ThreatFactorsRequest implements VersionedObject {

    private final List<String> items;

    public ThreatFactorsRequest(List<String> items) {
        this.items = items;
    }

    public List<String> getItems() {
        return items;
    }

    @Override
    public String toString() {
        return "ThreatFactorsRequest{items=" + items + '}';
    }
}
