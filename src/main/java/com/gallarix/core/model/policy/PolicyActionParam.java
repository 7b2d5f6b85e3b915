/*
 * Named policy action with its key to value parameters, read through getters and handed to
 * PolicyActionParamModel for storage. The fields are public as well as exposed through accessors,
 * so they may be set either way. The parameter map is stored as the reference passed in.
 */
package com.gallarix.core.model.policy;

import com.gallarix.collections.MapUtils;
import com.gallarix.text.StringUtils;

import java.util.Map;

public class PolicyActionParam {

    public String mAction;
    public Map<String, String> mActionsParameters;

    public PolicyActionParam() {
    }

    public PolicyActionParam(final String action, final Map<String, String> actionsParameters) {
        mAction = action;
        mActionsParameters = actionsParameters;
    }

    public String getAction() {
        return mAction;
    }

    public void setAction(final String action) {
        mAction = action;
    }

    public Map<String, String> getActionsParameters() {
        return mActionsParameters;
    }

    public void setActionsParameters(final Map<String, String> actionsParameters) {
        mActionsParameters = actionsParameters;
    }

    /**
     * Returns null when StringUtils.isNotEmpty rejects the key or no map is set; otherwise returns
     * the map lookup, which is also null for an absent key.
     */
    public String getParameterValue(String key) {
        if (StringUtils.isNotEmpty(key) && mActionsParameters != null) {
            return mActionsParameters.get(key);
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        sb.append("PolicyActionParam: ").append(mAction == null ? "null" : mAction)
          .append("\nParams: ");

        // Same layout as PolicyActionParamModel.toString, so both forms print identically for the
        // same action and map.
        if (MapUtils.isNullOrEmpty(mActionsParameters)) {
            sb.append("[]");
        } else {
            for (Map.Entry<String, String> e : mActionsParameters.entrySet()) {
                sb.append(e.getKey()).append(": ").append(e.getValue()).append("\n");
            }
        }

        return sb.toString();
    }
}
