package com.gallarix.core.model;

/**
 * The stored form of an external MITM check site (the external_sites setting, read with Gson).
 */
public class ExternalMitmSite implements IExternalMitmSite {

    public ExternalMitmSite() {
    }
}
