package com.gallarix.server.client;

import com.gallarix.core.server.apis.VersionedObject;
import com.gallarix.gsonconfig.PolicyGsonBuilder;

/**
 * Base class for client implementation of APIs.
 * By calling clientSideInvoke you run an actual call to the server api and get a JSON response from the server.
 * The JSON response is translated to the correct output instance.
 *
 * @param <IN> The input parameter class
 * @param <OUT> The output parameter class
 */
public abstract class BaseApiClient<IN extends VersionedObject, OUT extends VersionedObject> {
    private final Class<OUT> outputClass;
    protected PolicyGsonBuilder gsonUtils;

    public BaseApiClient(final Class<OUT> outputClazz, PolicyGsonBuilder gsonUtils) {
        this.outputClass = outputClazz;
        this.gsonUtils = gsonUtils;
    }

    /**
     * Execute an actual Ajax call to the server.
     *
     * @param input         The input parameter instance.
     * @param serverVersion The server version string.
     * @return The output object.
     */
    public OUT clientSideInvoke(final IN input, final String serverVersion) throws Exception {
        String inputAsJson = gsonUtils.toJson(input, input.getClass());
        String responseAsJson = serverInvoke(inputAsJson);

        return deserialize(responseAsJson);
    }

    /**
     * Execute an actual Ajax call to the server and return the entire json / string response from the server.
     *
     * @param input The json input to send to the server.
     * @return Return the entire json / string response of the server.
     */
    public abstract String serverInvoke(final String input) throws Exception;

    /**
     * Convert JSON string to output object.
     */
    protected OUT deserialize(String responseAsJson) {
        return gsonUtils.fromJson(responseAsJson, outputClass);
    }
}
