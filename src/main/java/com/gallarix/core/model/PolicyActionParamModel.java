/*
 * Flat record of one policy action and its string parameter map, with a table name constant, built
 * directly or from a PolicyActionParam. Both the item constructor and clone store the same map
 * reference they are given, so later edits to that map show through every object holding it.
 */
package com.gallarix.core.model;

import com.gallarix.core.model.policy.PolicyActionParam;
import com.gallarix.collections.MapUtils;

import java.util.Map;

public class PolicyActionParamModel {

    public static final String TABLE_NAME = "policy_action_params";

    public Long id;

    public String action;

    public Map<String,String> actionParams;

    public PolicyActionParamModel() {
    }

    public PolicyActionParamModel(String action, Map<String,String> params) {
        this.action = action;
        this.actionParams = params;
    }

    public PolicyActionParamModel(PolicyActionParam actionParam) {
        this.action = actionParam.getAction();
        this.actionParams = actionParam.getActionsParameters();
    }

    /**
     * Copies action and params but not id, so the target keeps its own row identity.
     */
    public void clone(PolicyActionParamModel model) {
        this.action = model.action;
        this.actionParams = model.actionParams;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        sb.append("PolicyActionParam: ").append(action == null ? "null" : action)
          .append("\nParams: ");

        // A null map and an empty map both print as []; every entry of a non-empty map ends with a
        // newline.
        if (MapUtils.isNullOrEmpty(actionParams)) {
            sb.append("[]");
        } else {
            for (Map.Entry<String, String> e : actionParams.entrySet()) {
                sb.append(e.getKey()).append(": ").append(e.getValue()).append("\n");
            }
        }

        return sb.toString();
    }
}
