package com.gallarix.core.model;

/**
 * An external site used for MITM checks (NetworkUtils.getExternalMitmSites). Callers use no
 * member of it yet.
 */
public interface IExternalMitmSite {
}
