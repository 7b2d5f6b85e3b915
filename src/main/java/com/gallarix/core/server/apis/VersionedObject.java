package com.gallarix.core.server.apis;

/**
 * Marks a request or response body that the API clients send or read.
 */
public interface VersionedObject {
}
