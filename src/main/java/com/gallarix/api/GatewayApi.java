/*
 * Contract for sending a named gateway call with extra headers and getting raw bytes back.
 */
package com.gallarix.api;

import okhttp3.Headers;

public interface GatewayApi {
    byte[] request(String api, Headers extraHeaders) throws Exception;
}
