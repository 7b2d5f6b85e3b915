/*
 * Stored form of a policy group, holding a name and summary plus a row id, built directly or from
 * a PolicyGroupItem.
 */
package com.gallarix.core.model;

import com.gallarix.core.model.policy.PolicyGroupItem;

public class PolicyGroupModel {

    public static final String TABLE_NAME = "policy_groups";

    public Long id;

    public String name;

    public String summary;

    public PolicyGroupModel() {
    }

    public PolicyGroupModel(String name, String summary) {
        this.name = name;
        this.summary = summary;
    }

    /**
     * Reads name and summary through the item's getters; a null item throws NullPointerException,
     * unlike PolicyGroupItem's constructor from a model, which accepts null.
     */
    public PolicyGroupModel(PolicyGroupItem policyGroupItem) {
        this.name = policyGroupItem.getName();
        this.summary = policyGroupItem.getSummary();
    }

    /**
     * Copies name and summary only, so id keeps its current value.
     */
    public void clone(PolicyGroupModel policyGroupModel) {
        this.name = policyGroupModel.name;
        this.summary = policyGroupModel.summary;
    }

    @Override
    public String toString() {
        return "PolicyGroupModel{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", summary='" + summary + '\'' +
                '}';
    }
}
