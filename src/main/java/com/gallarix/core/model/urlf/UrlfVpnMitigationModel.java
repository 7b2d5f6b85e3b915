/*
 * Flat row for the urlf_vpn_mitigation table, built either from raw values or from a
 * UrlfVpnMitigationItem plus a risk level. mDomain holds a domain name or a CIDR string, and
 * mHasDomain tells which. Equality and hashing use the content fields only, not the row id.
 */
package com.gallarix.core.model.urlf;

public class UrlfVpnMitigationModel {

    public static final String TABLE_NAME = "urlf_vpn_mitigation";

    /**
     * Row key; no constructor sets it.
     */
    public Long id;

    public Integer mVpnMitigationId;

    public String mDomain;

    public String mRiskLevel;

    public Boolean mHasDomain;

    public UrlfVpnMitigationModel() {
    }

    public UrlfVpnMitigationModel(int vpnMitigationId, String domain, String riskLevel, boolean hasDomain) {
        mVpnMitigationId = vpnMitigationId;
        mDomain = domain;
        mRiskLevel = riskLevel;
        mHasDomain = hasDomain;
    }

    public UrlfVpnMitigationModel(UrlfVpnMitigationItem item, String riskLevel) {
        mVpnMitigationId = item.getId();
        mDomain = item.hasDomain() ? item.getIp() : item.toCIDR();
        mHasDomain = item.hasDomain();
        mRiskLevel = riskLevel;
    }

    @Override
    public String toString() {
        return "UrlfVpnMitigationModel{" +
                "id=" + id +
                ", mVpnMitigationId=" + mVpnMitigationId +
                ", mDomain='" + mDomain + '\'' +
                ", mRiskLevel='" + mRiskLevel + '\'' +
                ", mHasDomain=" + mHasDomain +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UrlfVpnMitigationModel)) return false;

        UrlfVpnMitigationModel that = (UrlfVpnMitigationModel) o;

        if (mVpnMitigationId != null ? !mVpnMitigationId.equals(that.mVpnMitigationId) : that.mVpnMitigationId != null) return false;
        if (mHasDomain != that.mHasDomain) return false;
        if (mDomain != null ? !mDomain.equals(that.mDomain) : that.mDomain != null) return false;
        return mRiskLevel != null ? mRiskLevel.equals(that.mRiskLevel) : that.mRiskLevel == null;

    }

    @Override
    public int hashCode() {
        // The id is left out here and in equals, so two rows with the same content compare equal
        // whatever keys they hold.
        int result = 0;
        result = 31 * result + mVpnMitigationId;
        result = 31 * result + (mDomain != null ? mDomain.hashCode() : 0);
        result = 31 * result + (mRiskLevel != null ? mRiskLevel.hashCode() : 0);
        result = 31 * result + (mHasDomain ? 1 : 0);
        return result;
    }
}
