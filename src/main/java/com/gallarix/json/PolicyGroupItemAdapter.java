/*
 * Converts a PolicyGroupItem to and from a one-key JSON object whose key is the item's name and
 * whose value holds its fields. Reading binds the value reflectively with a plain Gson, then sets
 * the name from the key; writing emits only the summary under the name. For example
 * {"g1":{"summary":"x"}} reads back as name g1 with summary x, and any other fields are not
 * written out again.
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
import com.gallarix.core.model.policy.PolicyGroupItem;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.Map;

public class PolicyGroupItemAdapter implements JsonDeserializer<PolicyGroupItem>, JsonSerializer<PolicyGroupItem> {
    /**
     * This adapter is not registered on the builder, so the nested fromJson binds fields directly
     * instead of calling back into deserialize.
     */
    private static GsonBuilder gsonBuilder = new GsonBuilder();

    @Override
    public PolicyGroupItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        Gson gson = gsonBuilder.create();
        JsonObject con = json.getAsJsonObject();

        Iterator<Map.Entry<String, JsonElement>> iterator = con.entrySet().iterator();
        // Only the first entry is read; an empty object throws NoSuchElementException.
        Map.Entry<String, JsonElement> entry = iterator.next();
        PolicyGroupItem policyGroupItem = gson.fromJson(entry.getValue(), PolicyGroupItem.class);
        // The JSON key is the only source of the name, and serialize writes it back as the key.
        policyGroupItem.setName(entry.getKey());

        return policyGroupItem;
    }
    
    @Override
    public JsonElement serialize(PolicyGroupItem pgi, Type typeOfT, JsonSerializationContext context) {
        JsonObject value = new JsonObject();
        JsonObject groupItems = new JsonObject();
        
        groupItems.addProperty("summary", pgi.getSummary());
        // A null name throws NullPointerException, because JsonObject rejects null keys.
        value.add(pgi.getName(), groupItems);
        
        return value;
    }
}
