// Stand-in for Capacitor's JSArray: a JSON array on org.json that can be turned into a list.
package com.getcapacitor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class JSArray extends JSONArray {
    public JSArray(String json) throws JSONException {
        super(json);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> toList() throws JSONException {
        List<T> list = new ArrayList<>();
        for (int i = 0; i < length(); i++) {
            list.add((T) get(i));
        }
        return list;
    }
}
