/*
 * Turns a list of ThreatAction into a JSON array string and back, with Gson and a custom
 * ThreatActionAdapter for each element; null input gives null output both ways.
 */
package com.gallarix.core.model.type_converters;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.gallarix.core.policy.enums.ThreatAction;
import com.gallarix.json.ThreatActionAdapter;

import java.util.ArrayList;

public class ThreatActionsListTypeConverter {

    /**
     * Shared builder that has the adapter registered once, in the static block; each call creates
     * a fresh Gson from it.
     */
    private static GsonBuilder sGsonBuilder = new GsonBuilder();

    static {
        sGsonBuilder.registerTypeAdapter(ThreatAction.class, new ThreatActionAdapter());
    }

    public static ArrayList<ThreatAction> stringToThreatActionList(String threatActionString) {
        ArrayList<ThreatAction> ret = null;

        if (threatActionString != null) {
            Gson gson = sGsonBuilder.create();
            // The TypeToken carries the generic ArrayList<ThreatAction> type, which a plain class
            // literal would lose to erasure.
            ret = gson.fromJson(threatActionString, new TypeToken<ArrayList<ThreatAction>>() {
            }.getType());
        }

        return ret;
    }

    public static String threatActionListToString(ArrayList<ThreatAction> threatActions) {
        if (threatActions == null) {
            return null;
        }

        Gson gson = sGsonBuilder.create();
        return gson.toJson(threatActions);
    }
}
