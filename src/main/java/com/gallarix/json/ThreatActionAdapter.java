/*
 * Reads a ThreatAction by exact, case-sensitive comparison of the JSON string with each constant's
 * name. Any string that matches none, such as a lower-case spelling, silently yields NO_OP without
 * logging.
 */
package com.gallarix.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.gallarix.core.policy.enums.ThreatAction;

import java.lang.reflect.Type;

public final class ThreatActionAdapter
        implements JsonDeserializer<ThreatAction> {
    @Override
    public ThreatAction deserialize(final JsonElement json,
                                    final Type typeOfT,
                                    final JsonDeserializationContext context)
            throws JsonParseException {
        for (ThreatAction action : ThreatAction.values()) {
            // getAsString is evaluated on each pass; on a non-string element such as an object it
            // throws before any match is found.
            if (action.name().equals(json.getAsString())) {
                return action;
            }
        }
        // if we got to here, didn't find a match
        return ThreatAction.NO_OP; // default action
    }
}
