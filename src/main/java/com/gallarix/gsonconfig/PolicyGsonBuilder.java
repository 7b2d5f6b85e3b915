/*
 * Supplies a converter whose Gson also handles PolicyGroupItem, which the base JsonConverter does
 * not register. The inherited constructor calls configureBuilder before it creates the Gson, so
 * this override runs during construction and its registrations take effect. The override registers
 * the policy adapters, then hands the same builder to the base method, which adds the Date adapter
 * and registers the same enum and item adapter classes again.
 */
package com.gallarix.gsonconfig;

import com.google.gson.GsonBuilder;
import com.gallarix.json.PolicyActionParamDeserializer;
import com.gallarix.json.PolicyGroupItemAdapter;
import com.gallarix.json.PolicyItemTypeAdapter;
import com.gallarix.json.PolicyMitigationItemAdapter;
import com.gallarix.json.RiskLevelAdapter;
import com.gallarix.json.ThreatActionAdapter;
import com.gallarix.json.JsonConverter;
import com.gallarix.core.model.policy.PolicyActionParam;
import com.gallarix.core.model.policy.PolicyGroupItem;
import com.gallarix.core.model.policy.PolicyMitigationItem;
import com.gallarix.core.policy.enums.PolicyItemType;
import com.gallarix.core.policy.enums.RiskLevel;
import com.gallarix.core.policy.enums.ThreatAction;

import javax.inject.Inject;

public final class PolicyGsonBuilder extends JsonConverter {

    /**
     * Injectable no-argument constructor; all Gson setup happens in the inherited constructor
     * through configureBuilder.
     */
    @Inject
    public PolicyGsonBuilder() {

    }

    /**
     * Registers on the builder that was passed in rather than a new one, because the inherited
     * constructor ignores the return value and calls create on its own builder.
     */
    @Override
    protected GsonBuilder configureBuilder(GsonBuilder gsonBuilder) {
        gsonBuilder.registerTypeAdapter(ThreatAction.class, new ThreatActionAdapter())
                .registerTypeAdapter(RiskLevel.class, new RiskLevelAdapter())
                .registerTypeAdapter(PolicyItemType.class, new PolicyItemTypeAdapter())
                .registerTypeAdapter(PolicyActionParam.class, new PolicyActionParamDeserializer())
                .registerTypeAdapter(PolicyMitigationItem.class, new PolicyMitigationItemAdapter())
                .registerTypeAdapter(PolicyGroupItem.class, new PolicyGroupItemAdapter());
        // Calling super is what adds the Date adapter; without it Date fields would fall back to
        // Gson's default handling.
        return super.configureBuilder(gsonBuilder);
    }
}
