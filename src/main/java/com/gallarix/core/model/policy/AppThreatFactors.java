/*
 * Mutable holder of one app's threat factor names together with two long timestamps and a state
 * string, compared and hashed by value over all six fields. The threat factor list is kept as the
 * same reference the caller passes and is returned as that reference, so changing that list after
 * construction also changes this object's equality and hash. Nothing validates the fields, so any
 * of the strings or the list may be null.
 */
package com.gallarix.core.model.policy;

import java.util.List;

/**
 * POJO that hosts an apps received threat vectors for a single app at a point in time.
 */
public class AppThreatFactors {
    private String appId;
    private String packageName;
    private List<String> threatFactors;
    /**
     * Plain long values with no check here that validUntil lies after lastUpdate.
     */
    private long lastUpdate;
    private long validUntil;
    private String state;

    /**
     * Stores every argument as given, with no null or range checks.
     */
    public AppThreatFactors(final String appId, final String packageName, final List<String> threatFactors,
            final long lastUpdate, final long validUntil, final String state) {
        this.appId = appId;
        this.packageName = packageName;
        this.threatFactors = threatFactors;
        this.lastUpdate = lastUpdate;
        this.validUntil = validUntil;
        this.state = state;
    }

    /**
     * Leaves the strings and list null and both timestamps at zero until the setters run.
     */
    public AppThreatFactors() {
    }

    public String getAppId() {
        return appId;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getState() {
        return state;
    }

    public List<String> getThreatFactors() {
        return threatFactors;
    }

    public long getValidUntil() {
        return validUntil;
    }

    public void setAppId(final String appId) {
        this.appId = appId;
    }

    public void setLastUpdate(final long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setPackageName(final String packageName) {
        this.packageName = packageName;
    }

    public void setState(final String state) {
        this.state = state;
    }

    public void setThreatFactors(final List<String> threatFactors) {
        this.threatFactors = threatFactors;
    }

    public void setValidUntil(final long validUntil) {
        this.validUntil = validUntil;
    }

    /**
     * Checks the primitive timestamps first as a cheap early exit, then each reference field,
     * where null equals only null; threatFactors uses List.equals, so element order counts.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final AppThreatFactors that = (AppThreatFactors) o;

        if (lastUpdate != that.lastUpdate) return false;
        if (validUntil != that.validUntil) return false;
        if (appId != null ? !appId.equals(that.appId) : that.appId != null) return false;
        if (packageName != null ? !packageName.equals(that.packageName) : that.packageName != null)
            return false;
        if (threatFactors != null ? !threatFactors.equals(that.threatFactors) : that.threatFactors != null)
            return false;
        return state != null ? state.equals(that.state) : that.state == null;
    }

    @Override
    public int hashCode() {
        // Builds the hash from the same six fields equals checks, in a chain that multiplies by 31
        // at each step, so equal objects always hash equally.
        int result = appId != null ? appId.hashCode() : 0;
        result = 31 * result + (packageName != null ? packageName.hashCode() : 0);
        result = 31 * result + (threatFactors != null ? threatFactors.hashCode() : 0);
        // Folds the 64-bit long into 32 bits by XORing its high half onto its low half; for
        // lastUpdate 0x100000001 the shift gives 1, the XOR gives 0x100000000, and the int cast
        // leaves 0.
        result = 31 * result + (int) (lastUpdate ^ (lastUpdate >>> 32));
        result = 31 * result + (int) (validUntil ^ (validUntil >>> 32));
        result = 31 * result + (state != null ? state.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AppThreatFactors{" +
                "appId='" + appId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", threatFactors=" + threatFactors +
                ", lastUpdate=" + lastUpdate +
                ", validUntil=" + validUntil +
                ", state='" + state + '\'' +
                '}';
    }
}
