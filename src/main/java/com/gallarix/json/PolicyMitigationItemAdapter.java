/*
 * Converts a PolicyMitigationItem to and from a one-key JSON object keyed by the item's name,
 * whose value holds risk_level, actions_on and actions_off. The shared builder registers the
 * risk-level and threat-action adapters but not this adapter, so nested reads bind fields
 * reflectively without recursing, and unknown enum strings become RiskLevel.UN or
 * ThreatAction.NO_OP. Writing emits only those three fields under the name.
 */
package com.gallarix.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.gallarix.core.model.policy.PolicyMitigationItem;
import com.gallarix.core.policy.enums.RiskLevel;
import com.gallarix.core.policy.enums.ThreatAction;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PolicyMitigationItemAdapter implements JsonDeserializer<PolicyMitigationItem>, JsonSerializer<PolicyMitigationItem> {
    /**
     * Shared by both directions; each call to create builds a new Gson from it.
     */
    private static GsonBuilder gsonBuilder = new GsonBuilder()
        .registerTypeAdapter(RiskLevel.class, new RiskLevelAdapter())
        .registerTypeAdapter(ThreatAction.class, new ThreatActionAdapter());

    @Override
    public PolicyMitigationItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        Gson gson = gsonBuilder.create();
        JsonObject con = json.getAsJsonObject();

        Iterator<Map.Entry<String, JsonElement>> iterator = con.entrySet().iterator();
        // Only the first entry is read; an empty object throws NoSuchElementException.
        Map.Entry<String, JsonElement> entry = iterator.next();
        PolicyMitigationItem policyMitigationItem = gson.fromJson(entry.getValue(), PolicyMitigationItem.class);
        // The key sets the name after binding, and serialize writes it back as the key.
        policyMitigationItem.setName(entry.getKey());

        return policyMitigationItem;
    }
    
    @Override
    public JsonElement serialize(PolicyMitigationItem pmi, Type typeOfT, JsonSerializationContext context) {
        Gson gson = gsonBuilder.create();
        JsonObject ret = new JsonObject();
        JsonObject value = new JsonObject();
        
        // For a round trip, toString must yield a string that RiskLevel.fromName accepts,
        // otherwise reading it back gives UN; a null risk level throws NullPointerException.
        value.addProperty("risk_level", pmi.getRiskLevel().toString());
        
        Type listType = new TypeToken<List<ThreatAction>>(){}.getType();
        // ThreatActionAdapter only deserializes, so actions are written in Gson's default enum
        // form, by default the constant name, which is what ThreatActionAdapter matches on read. A
        // null list becomes a JSON null.
        JsonElement actionsOn = gson.toJsonTree(pmi.getActionsOn(), listType);
        JsonElement actionsOff = gson.toJsonTree(pmi.getActionsOff(), listType);
        
        value.add("actions_on", actionsOn);
        value.add("actions_off", actionsOff);
        // A null name throws NullPointerException, because JsonObject rejects null keys.
        ret.add(pmi.getName(), value);
        
        return ret;
    }
}
