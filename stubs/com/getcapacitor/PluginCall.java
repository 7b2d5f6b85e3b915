// Stand-in for Capacitor's PluginCall: the options a plugin method is called with, and what it
// was resolved or rejected with (kept for the caller to read back).
package com.getcapacitor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginCall {
    private final JSObject data;
    private boolean keepAlive;
    private boolean resolved;
    private JSObject result;
    private String rejection;

    public PluginCall(JSObject data) {
        this.data = data;
    }

    public String getString(String key) {
        Object value = data.opt(key);
        return value instanceof String ? (String) value : null;
    }

    public Boolean getBoolean(String key, Boolean defaultValue) {
        Object value = data.opt(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public Long getLong(String key) {
        Object value = data.opt(key);
        return value instanceof Number ? ((Number) value).longValue() : null;
    }

    public Float getFloat(String key) {
        Object value = data.opt(key);
        return value instanceof Number ? ((Number) value).floatValue() : null;
    }

    public JSObject getObject(String key) {
        return getObject(key, null);
    }

    public JSObject getObject(String key, JSObject defaultValue) {
        JSONObject value = data.optJSONObject(key);
        try {
            return value == null ? defaultValue : new JSObject(value.toString());
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public JSArray getArray(String key) {
        JSONArray value = data.optJSONArray(key);
        try {
            return value == null ? null : new JSArray(value.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public boolean isKeptAlive() {
        return keepAlive;
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(JSObject result) {
        resolved = true;
        this.result = result;
    }

    public void reject(String message) {
        rejection = message;
    }

    public boolean isResolved() {
        return resolved;
    }

    /** What the call was last resolved with, or null. */
    public JSObject getResult() {
        return result;
    }

    /** The message the call was rejected with, or null. */
    public String getRejection() {
        return rejection;
    }
}
