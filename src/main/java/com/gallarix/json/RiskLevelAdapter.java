/*
 * Reads a RiskLevel from a JSON string through RiskLevel.fromName. When that throws
 * IllegalArgumentException, the value is logged and becomes RiskLevel.UN. Writing is not handled
 * here, so Gson's default enum form applies.
 */
package com.gallarix.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.gallarix.core.policy.enums.RiskLevel;
import com.gallarix.log.Log2;

import java.lang.reflect.Type;

public class RiskLevelAdapter implements JsonDeserializer<RiskLevel> {
    @Override
    public RiskLevel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        RiskLevel riskLevel;
        try {
            // An exception from getAsString on a non-string element is not caught and propagates.
            riskLevel = RiskLevel.fromName(json.getAsString());
        }
        catch (IllegalArgumentException ex){
            riskLevel = RiskLevel.UN;
            Log2.warning("RiskLevel error parsing", ex);
        }
        return riskLevel;
    }
}
