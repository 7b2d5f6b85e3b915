/*
 * Policy group with a name and summary, laid out for Gson and built from the stored
 * PolicyGroupModel. Equality and hashing use both fields, with null treated as equal only to null.
 */
package com.gallarix.core.model.policy;

import com.google.gson.annotations.SerializedName;
import com.gallarix.core.model.PolicyGroupModel;

public class PolicyGroupItem {

    public static final String JSON_SUMMARY = "summary";

    public String mName;

    /**
     * Gson reads and writes this field under the summary key, while mName has no annotation, so
     * Gson uses its field name as the key.
     */
    @SerializedName(PolicyGroupItem.JSON_SUMMARY)
    public String mSummary;

    public PolicyGroupItem() {
    }

    public PolicyGroupItem(final String name, final String summary) {
        this.mName = name;
        this.mSummary = summary;
    }

    /**
     * A null model yields an item with both fields null instead of throwing.
     */
    public PolicyGroupItem(PolicyGroupModel policyGroupModel) {
        if (policyGroupModel != null) {
            this.mName = policyGroupModel.name;
            this.mSummary = policyGroupModel.summary;
        }
    }

    public String getName() {
        return mName;
    }

    public String getSummary() {
        return mSummary;
    }

    public void setName(final String name) {
        this.mName = name;
    }

    public void setSummary(final String summary) {
        this.mSummary = summary;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final PolicyGroupItem that = (PolicyGroupItem) o;

        if (mName != null ? !mName.equals(that.mName) : that.mName != null) return false;
        return mSummary != null ? mSummary.equals(that.mSummary) : that.mSummary == null;
    }

    /**
     * Uses the same two fields as equals, with null contributing 0, so equal items always hash
     * equally.
     */
    @Override
    public int hashCode() {
        int result = mName != null ? mName.hashCode() : 0;
        result = 31 * result + (mSummary != null ? mSummary.hashCode() : 0);
        return result;
    }
}
