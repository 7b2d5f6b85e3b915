/*
 * Holds one VPN mitigation entry that Gson maps from the JSON keys id, ip and mask. A mask length
 * of zero marks the entry as a domain name held in the ip field. Any other mask length marks it as
 * an address whose CIDR text is ip/mask.
 */
package com.gallarix.core.model.urlf;

import com.google.gson.annotations.SerializedName;

/***
 * UrlfVpnMitigationItem is item of the VPN mitigation,
 * either a CIDR (see hasCIDR()) or a domain name (see hasDomain())
 *
 */
public class UrlfVpnMitigationItem {
    @SerializedName("id")
    private int mId;

    @SerializedName("ip")
    private String mIp;

    @SerializedName("mask")
    private int mMaskLength;

    public UrlfVpnMitigationItem(int id, String ip, int maskLength) {
        mId = id;
        mIp = ip;
        mMaskLength = maskLength;
    }

    /***
     * uses by gson serializer
     */
    @SuppressWarnings("unused")
    public UrlfVpnMitigationItem() {
    }

    /**
     * The domain form sets both the id and the mask to zero, and the zero mask is what makes
     * hasDomain report true.
     */
    public UrlfVpnMitigationItem(String domain) {
        mId = 0;
        mIp = domain;
        mMaskLength = 0;
    }

    public boolean hasCIDR() {
        return !hasDomain();
    }

    public boolean hasDomain() {
        // Zero is the only domain marker, so any non-zero mask, negative values included, counts
        // as CIDR.
        return mMaskLength == 0;
    }

    public String toCIDR() {
        if (hasDomain())
            return null;
        return mIp + "/" + mMaskLength;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getIp() {
        return mIp;
    }

    public void setIp(String ip) {
        mIp = ip;
    }

    public int getMaskLength() {
        return mMaskLength;
    }

    public void setMaskLength(int maskLength) {
        mMaskLength = maskLength;
    }

    @Override
    public String toString() {
        return "UrlfVpnMitigationItem{" +
                "mId=" + mId +
                ", mIp='" + mIp + '\'' +
                ", mMaskLength=" + mMaskLength +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UrlfVpnMitigationItem)) return false;

        UrlfVpnMitigationItem that = (UrlfVpnMitigationItem) o;

        if (mId != that.mId) return false;
        if (mMaskLength != that.mMaskLength) return false;
        // The ip comparison is null-safe, and equality needs all three fields to match, the same
        // fields that hashCode combines.
        return mIp != null ? mIp.equals(that.mIp) : that.mIp == null;

    }

    @Override
    public int hashCode() {
        int result = mId;
        result = 31 * result + (mIp != null ? mIp.hashCode() : 0);
        result = 31 * result + mMaskLength;
        return result;
    }
}
