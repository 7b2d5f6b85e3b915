/*
 * Mitigation entry for one threat: a name, a risk level, the ThreatAction lists to run when the
 * threat turns on and off, and a group, annotated for Gson and convertible to and from the flat
 * PolicyMitigationModel. The model keeps the actions as comma-joined strings, so listToString
 * writes them and stringToList parses them back, logging and dropping any name that
 * ThreatAction.valueOf rejects. Title and description are transient and are set only by the
 * constructor that also takes a ThreatFactorDescriptionModel, or by their setters. Items sort by
 * the order value of their risk level.
 */
package com.gallarix.core.model.policy;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.gallarix.core.model.PolicyMitigationModel;
import com.gallarix.core.model.ThreatFactorDescriptionModel;
import com.gallarix.core.policy.enums.RiskLevel;
import com.gallarix.core.policy.enums.ThreatAction;
import com.gallarix.log.Log2;

import java.util.ArrayList;
import java.util.List;

public class PolicyMitigationItem implements Comparable<PolicyMitigationItem> {

    // @formatter:off
    public static final String JSON_ACTIONS_OFF        = "actions_off";
    public static final String JSON_ACTIONS_ON         = "actions_on";
    public static final String JSON_GROUP              = "group";
    public static final String JSON_RISK_LEVEL         = "risk_level";
    // @formatter:on

    public String           mName;
    /**
     * mName has no SerializedName, so Gson uses the field name itself as its key; the fields below
     * use the constants above.
     */
    @SerializedName(JSON_RISK_LEVEL)
    public RiskLevel        mRiskLevel;

    @SerializedName(JSON_ACTIONS_ON)
    public List<ThreatAction> mActionsOn;
    @SerializedName(JSON_ACTIONS_OFF)
    public List<ThreatAction> mActionsOff;

    @SerializedName(JSON_GROUP)
    public String           mGroup;

    /**
     * Gson skips transient fields, so title and description never come from or go into JSON.
     */
    transient public String mTitle;
    transient public String description;

    public PolicyMitigationItem() {
    }

    public PolicyMitigationItem(final String name, final RiskLevel riskLevel, final List<ThreatAction> actions_on,
            final List<ThreatAction> actions_off, final String group) {
        this.mName = name;
        this.mRiskLevel = riskLevel;
        this.mActionsOn = actions_on;
        this.mActionsOff = actions_off;
        this.mGroup = group;
    }

    /**
     * Leaves the risk level and both action lists null, and compareTo reads the risk level, so
     * sorting such an item throws NullPointerException.
     */
    public PolicyMitigationItem(final String name, final String group) {
        this.mName = name;
        this.mGroup = group;
    }

    /**
     * Both action lists come from stringToList, so here they are never null, only possibly empty.
     */
    public PolicyMitigationItem(PolicyMitigationModel policyMitigationModel) {
        this.mName = policyMitigationModel.name;
        this.mRiskLevel = policyMitigationModel.riskLevel;
        this.mActionsOn = stringToList(policyMitigationModel.actionsOn);
        this.mActionsOff = stringToList(policyMitigationModel.actionsOff);
        this.mGroup = policyMitigationModel.group;
    }

    /**
     * Also fills title and description from the threat factor record; this form does not set
     * mGroup, so the group stays null.
     */
    public PolicyMitigationItem(PolicyMitigationModel policyMitigationModel,
                                ThreatFactorDescriptionModel threatFactorDescriptionModel) {
        this.mName = policyMitigationModel.name;
        this.mRiskLevel = policyMitigationModel.riskLevel;
        this.mActionsOn = stringToList(policyMitigationModel.actionsOn);
        this.mActionsOff = stringToList(policyMitigationModel.actionsOff);
        this.description = threatFactorDescriptionModel.description;
        this.mTitle = threatFactorDescriptionModel.title;
    }

    /**
     * Splits on commas and converts each piece with ThreatAction.valueOf, which needs the exact
     * constant name; pieces are not trimmed, so in "A, B" the piece " B" is rejected, logged and
     * dropped while A is kept. Empty pieces such as the middle of "A,,B" are skipped, and a null
     * string gives an empty list rather than null.
     */
    private List<ThreatAction> stringToList(String actions) {
        List<ThreatAction> actionsList = new ArrayList<>();
        if (actions != null) {
            String[] actionsString = actions.split(",");
            for (String as : actionsString) {
                try {
                    if (!TextUtils.isEmpty(as)) {
                        actionsList.add(ThreatAction.valueOf(as));
                    }
                } catch (IllegalArgumentException e) {
                    Log2.error(String.format("Wrong ThreatAction: %s", as));
                }
            }
        }
        return actionsList;
    }

    /**
     * Joins each action's toString with commas; a null list and an empty list both give an empty
     * string, which stringToList turns back into an empty list.
     */
    private String listToString(List<ThreatAction> actions) {
        return actions == null ? "" : TextUtils.join(",", actions);
    }

    public List<ThreatAction> getActionsOff() {
        return mActionsOff;
    }

    /**
     * PolicyMitigationModel calls these string getters to store each list as one string.
     */
    public String getActionsOffString() {
        return listToString(mActionsOff);
    }

    public List<ThreatAction> getActionsOn() {
        return mActionsOn;
    }

    public String getActionsOnString() {
        return listToString(mActionsOn);
    }

    public String getDescription() {
        return description;
    }

    public String getGroup() {
        return mGroup;
    }

    public String getName() {
        return mName;
    }

    public RiskLevel getRiskLevel() {
        return mRiskLevel;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setActionsOff(final List<ThreatAction> actionsOff) {
        this.mActionsOff = actionsOff;
    }

    public void setActionsOn(final List<ThreatAction> actionsOn) {
        this.mActionsOn = actionsOn;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setGroup(final String group) {
        this.mGroup = group;
    }

    public void setName(final String name) {
        this.mName = name;
    }

    public void setRiskLevel(final RiskLevel riskLevel) {
        this.mRiskLevel = riskLevel;
    }

    public void setTitle(final String title) {
        this.mTitle = title;
    }

    /**
     * A null risk level, description, title or group prints as empty text, while a null name
     * prints as null.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        sb.append("MitigationItem: ").append(mName == null ? "null" : mName).append("\n")
                .append("risk_level: ").append(mRiskLevel == null ? "" : mRiskLevel.name()).append("\n")
                .append("actions_on: ").append(listToString(mActionsOn)).append("\n")
                .append("actions_off: ").append(listToString(mActionsOff)).append("\n")
                .append("description: ").append(description == null ? "" : description).append("\n")
                .append("title: ").append(mTitle == null ? "" : mTitle).append("\n")
                .append("group: ").append(mGroup == null ? "" : mGroup);

        return sb.toString();
    }

    /**
     * Compares name, risk level, both action lists and description; title and group are ignored,
     * so items that differ only in these count as equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final PolicyMitigationItem that = (PolicyMitigationItem) o;

        if (mName != null ? !mName.equals(that.mName) : that.mName != null) return false;
        if (mRiskLevel != that.mRiskLevel) return false;
        if (mActionsOn != null ? !mActionsOn.equals(that.mActionsOn) : that.mActionsOn != null)
            return false;
        if (mActionsOff != null ? !mActionsOff.equals(that.mActionsOff) : that.mActionsOff != null)
            return false;
        return description != null ? description.equals(that.description) : that.description == null;

    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal items always share a hash.
        int result = mName != null ? mName.hashCode() : 0;
        result = 31 * result + (mRiskLevel != null ? mRiskLevel.hashCode() : 0);
        result = 31 * result + (mActionsOn != null ? mActionsOn.hashCode() : 0);
        result = 31 * result + (mActionsOff != null ? mActionsOff.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        return result;
    }

    /**
     * Subtracts the risk levels' getOrder values, so the lower order sorts first; orders 1 and 3
     * give -2. A null argument returns 1 and so sorts before this item, a null risk level on
     * either side throws NullPointerException, and distinct items with the same risk level compare
     * as 0.
     */
    @Override
    public int compareTo(final PolicyMitigationItem another) {
        if (another == null) {
            return 1;
        }
        return (mRiskLevel.getOrder() - another.getRiskLevel().getOrder());
    }

}
