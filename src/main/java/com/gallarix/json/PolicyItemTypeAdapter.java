/*
 * Maps PolicyItemType to and from its JSON name string using fromJsonName and getJsonName. When
 * fromJsonName throws IllegalArgumentException, the failure is logged as a warning and the value
 * becomes UNKNOWN, so one bad value does not fail the whole document.
 */
package com.gallarix.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.gallarix.core.policy.enums.PolicyItemType;
import com.gallarix.log.Log2;

import java.lang.reflect.Type;

public class PolicyItemTypeAdapter implements JsonDeserializer<PolicyItemType>, JsonSerializer<PolicyItemType> {

    @Override
    public PolicyItemType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        PolicyItemType policyItemType;
        try { 
            // Only IllegalArgumentException is caught; an exception from getAsString on a
            // non-string element, such as an object, propagates to Gson.
            policyItemType = PolicyItemType.fromJsonName(json.getAsString());
        }
        catch (IllegalArgumentException ex){
            policyItemType = PolicyItemType.UNKNOWN;
            Log2.warning("PolicyItemType error parsing", ex);
        }
        return policyItemType;
    }

    @Override
    public JsonElement serialize(PolicyItemType src, Type typeOfSrc, JsonSerializationContext context) {
        // Writes the JSON name rather than the constant name, which is the form deserialize reads
        // back.
        return new JsonPrimitive(src.getJsonName());
    }
}
