package com.gallarix.http2;

import com.gallarix.core.common.http.IHttpClient;

import javax.inject.Provider;

/**
 * Provides the SDK's HTTP client to the core component.
 */
public interface HttpClientProvider extends Provider<IHttpClient> {
}
