/*
 * Stored form of a mitigation item, in which the lists of actions to run on and off are held as
 * comma-joined strings so the record stays flat. The item constructor gets those strings from
 * PolicyMitigationItem, and PolicyMitigationItem's model constructors parse them back into lists.
 * clone copies every field except id.
 */
package com.gallarix.core.model;

import com.gallarix.core.model.policy.PolicyMitigationItem;
import com.gallarix.core.policy.enums.RiskLevel;

public class PolicyMitigationModel {

    public static final String TABLE_NAME = "policy_mitigations";

    public Long id;

    public String name;

    public RiskLevel riskLevel;

    /**
     * Comma-separated actions as produced by getActionsOnString; a null list on the item becomes
     * an empty string here.
     */
    public String actionsOn;

    public String actionsOff;

    public String group;

    public PolicyMitigationModel() {
    }

    /**
     * A null item throws NullPointerException on the first getter call.
     */
    public PolicyMitigationModel(PolicyMitigationItem policyMitigationItem) {
        this.name = policyMitigationItem.getName();
        this.riskLevel = policyMitigationItem.getRiskLevel();
        this.actionsOn = policyMitigationItem.getActionsOnString();
        this.actionsOff = policyMitigationItem.getActionsOffString();
        this.group = policyMitigationItem.getGroup();
    }

    public void clone(PolicyMitigationModel policyMitigationModel) {
        this.name = policyMitigationModel.name;
        this.riskLevel = policyMitigationModel.riskLevel;
        this.actionsOn = policyMitigationModel.actionsOn;
        this.actionsOff = policyMitigationModel.actionsOff;
        this.group = policyMitigationModel.group;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // A null risk level prints as empty text, while null name prints as null and null actions
        // or group print as the text null through StringBuilder.append.
        final String riskLevelName = this.riskLevel == null ? "" : this.riskLevel.name();

        sb.append("MitigationItem: ").append(name == null ? "null" : name).append("\n")
          .append("risk_level: ").append(riskLevelName).append("\n")
          .append("actions_on: ").append(actionsOn).append("\n")
          .append("actions_off: ").append(actionsOff).append("\n")
          .append("group: ").append(group);

        return sb.toString();
    }
}
