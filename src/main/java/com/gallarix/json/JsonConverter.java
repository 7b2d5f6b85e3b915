/*
 * Wraps one Gson instance, built in the constructor, that turns objects into JSON text and back,
 * with adapters for dates and policy enums and items. Subclasses change the adapter set by
 * overriding configureBuilder; because the constructor calls it, an override runs before the
 * subclass's own fields are initialized and must not rely on them. The string-list helpers never
 * throw: they log failures and fall back to an empty list or "[]".
 */
package com.gallarix.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.gallarix.core.model.policy.PolicyActionParam;
import com.gallarix.core.model.policy.PolicyMitigationItem;
import com.gallarix.core.policy.enums.PolicyItemType;
import com.gallarix.core.policy.enums.RiskLevel;
import com.gallarix.core.policy.enums.ThreatAction;
import com.gallarix.date.DateAdapter;
import com.gallarix.log.Log2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

/**
 * Service for converting data to/from JSON text.
 */
public class JsonConverter {
    /**
     * Assigned only in the constructor; every toJson and fromJson overload goes through it.
     */
    private Gson gson;

    @Inject
    public JsonConverter() {
        GsonBuilder builder = new GsonBuilder();
        // Adapters must be on the builder before create, since a Gson instance does not see
        // registrations made afterwards.
        configureBuilder(builder);
        gson = builder.create();
    }

    /**
     * Returns the same builder so overrides can chain and delegate; the constructor discards the
     * result.
     */
    protected GsonBuilder configureBuilder(GsonBuilder builder) {
        return builder.registerTypeAdapter(Date.class, new DateAdapter())
                .registerTypeAdapter(ThreatAction.class, new ThreatActionAdapter())
                .registerTypeAdapter(RiskLevel.class, new RiskLevelAdapter())
                .registerTypeAdapter(PolicyItemType.class, new PolicyItemTypeAdapter())
                .registerTypeAdapter(PolicyActionParam.class, new PolicyActionParamDeserializer())
                .registerTypeAdapter(PolicyMitigationItem.class, new PolicyMitigationItemAdapter());
    }

    /**
     * Uses the runtime class of src, so generic element types are lost; a null src gives the text
     * "null".
     */
    public String toJson(Object src) {
        return gson.toJson(src);
    }

    /**
     * Passing a Type keeps generic parameters, e.g. a List<ThreatAction> described with a
     * TypeToken.
     */
    public String toJson(Object src, Type typeOfSrc) {
        return gson.toJson(src, typeOfSrc);
    }

    /**
     * Malformed text throws JsonSyntaxException; a null json string returns null.
     */
    public <T> T fromJson(String json, Class<T> classOfT) throws JsonSyntaxException {
        return gson.fromJson(json, classOfT);
    }

    public <T> T fromJson(String json, Type typeOfT) throws JsonSyntaxException {
        return gson.fromJson(json, typeOfT);
    }

    // Type token used to decode and encode a plain list of strings.

    private static final Type STRING_LIST_TYPE
            = new TypeToken<List<String>>() {}.getType();

    /**
     * Returns an empty ArrayList for null input, for the JSON literal null and for any parse
     * failure, so callers need no null check. For example "[\"a\",\"b\"]" gives [a, b], while "{}"
     * is logged and gives [].
     */
    public List<String> parseStringList(String jsonArray) {
        try {
            if (jsonArray == null) {
                return new ArrayList<>();
            } else {
                // Gson's string handling also accepts numbers and booleans here, so [1,true]
                // becomes the strings "1" and "true".
                List<String> list = gson.fromJson(jsonArray, STRING_LIST_TYPE);
                return (list == null) ? new ArrayList<>() : list;
            }
        } catch (Exception ex) {
            // Any exception, not only syntax errors, is logged with the raw input and then
            // swallowed.
            Log2.error("Failed to parse JSON as an array: " + jsonArray, ex);
            return new ArrayList<>();
        }
    }

    public String stringifyList(List<String> strings) {
        try {
            // A fresh default Gson is used, so none of the registered adapters take part; a null
            // list produces "null".
            return new Gson().toJson(strings, STRING_LIST_TYPE);
        } catch (Exception ex) {
            Log2.error("Failed to stringify list: " + strings, ex);
            // Falls back to an empty JSON array, which parseStringList reads back as an empty
            // list.
            return "[]";
        }
    }
}
