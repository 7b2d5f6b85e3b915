/*
 * Carries the text that describes one policy: its type and the black list, white list and user
 * approval descriptions, each held as a single string. As a DescriptionItem it reports the fixed
 * descriptor type policy through getDescriptionType, which never reads the separate mType field.
 */
package com.gallarix.core.model.policy;

public class PolicyDescription implements com.gallarix.core.model.policy.DescriptionItem {

    /**
     * Constant result that is independent of mType and of any setter.
     */
    @Override
    public String getDescriptionType() {
        return "policy";
    }

    private String mType;

    private String mBlackList;

    private String mWhiteList;

    private String mUserApproval;

    public PolicyDescription() {
    }

    /**
     * Stores the four strings as given; any of them may be null.
     */
    public PolicyDescription(final String type, final String blackList, final String whiteList, final String userApproval) {
        mType = type;
        mBlackList = blackList;
        mWhiteList = whiteList;
        mUserApproval = userApproval;
    }

    /*
     * get black list description
     */
    public String getBlackList() {
        return mBlackList;
    }

    public String getType() {
        return mType;
    }

    public String getUserApproval() {
        return mUserApproval;
    }

    public String getWhiteList() {
        return mWhiteList;
    }

    /*
     * set black list description
     */
    public void setBlackList(final String blackList) {
        mBlackList = blackList;
    }

    public void setType(final String type) {
        this.mType = type;
    }

    public void setUserApproval(final String userApproval) {
        this.mUserApproval = userApproval;
    }

    public void setWhiteList(final String whiteList) {
        this.mWhiteList = whiteList;
    }

    /**
     * Null fields print as the text null between the quotes.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PolicyDescription{");
        sb.append("mType='").append(mType).append('\'');
        sb.append(", mBlackList='").append(mBlackList).append('\'');
        sb.append(", mWhiteList='").append(mWhiteList).append('\'');
        sb.append(", mUserApproval='").append(mUserApproval).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
