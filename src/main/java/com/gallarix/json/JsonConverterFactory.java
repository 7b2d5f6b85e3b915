/*
 * Injection factory that creates a new JsonConverter, and so a new Gson, on every get call, from a
 * single lazily held factory.
 */
package com.gallarix.json;

import com.gallarix.dagger.internal.Factory;

public final class JsonConverterFactory implements Factory<JsonConverter> {
    public static JsonConverterFactory getInstance() {
        return InstanceHolder.instance;
    }

    public static JsonConverter newInstance() {
        return new JsonConverter();
    }

    @Override
    public JsonConverter get() {
        return newInstance();
    }

    private static final class InstanceHolder {
        private static final JsonConverterFactory instance = new JsonConverterFactory();
    }
}
