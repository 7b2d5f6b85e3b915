package com.gallarix.database;

/**
 * DAO the network checks use; BasicThreatDao_Impl is its hand-written Room-style body.
 */
public abstract class BasicThreatDao {
    /** True when the application_policy table holds a row with this SHA-256. */
    public abstract boolean isWhiteListed(String sha);
}
