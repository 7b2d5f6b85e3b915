/*
 * Names four HTTP request methods as plain enum constants.
 */
package com.gallarix.http;

public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE
}
