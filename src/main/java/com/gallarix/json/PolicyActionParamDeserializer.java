/*
 * Reads a PolicyActionParam from a JSON object whose first key is the parameter name and whose
 * value is an object of string pairs. For example {"block":{"mode":"hard"}} yields name "block"
 * with the map {mode=hard}. Any keys after the first are ignored.
 */
package com.gallarix.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.gallarix.core.model.policy.PolicyActionParam;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.Map;

public class PolicyActionParamDeserializer implements JsonDeserializer<PolicyActionParam> {
    /**
     * Describes the nested value as a String-to-String map for Gson.
     */
    private final static Type mapType = new TypeToken<Map<String, String>>(){}.getType();
    private static GsonBuilder gsonBuilder = new GsonBuilder();

    @Override
    public PolicyActionParam deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // A new Gson is built from a plain builder on each call, so no custom adapters affect the
        // nested map.
        Gson gson = gsonBuilder.create();
        // Input that is not a JSON object makes getAsJsonObject throw IllegalStateException.
        JsonObject con = json.getAsJsonObject();

        Iterator<Map.Entry<String, JsonElement>> iterator = con.entrySet().iterator();
        // Requires at least one entry, since an empty object makes next throw
        // NoSuchElementException.
        Map.Entry<String, JsonElement> entry = iterator.next();
        // A JSON null value gives a null map; non-string values are read as strings where Gson can
        // convert them.
        Map<String, String> params = gson.fromJson(entry.getValue(), mapType);

        return new PolicyActionParam(entry.getKey(), params);
    }
}
