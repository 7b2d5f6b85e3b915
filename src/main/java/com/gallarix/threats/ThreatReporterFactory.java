/*
 * Builds ThreatReporter instances from providers for the API client and JSON converter, with no
 * module involved. get() resolves both providers each time and constructs a new reporter through
 * newInstance.
 */
package com.gallarix.threats;

import com.gallarix.server.client.ClientApiMethodUtil;
import com.gallarix.dagger.internal.Factory;
import com.gallarix.json.JsonConverter;

import javax.inject.Provider;

public final class ThreatReporterFactory implements Factory<ThreatReporter> {
    private final Provider<ClientApiMethodUtil> sdkClientApiMethodUtilProvider;
    private final Provider<JsonConverter> gsonUtilsProvider;

    public ThreatReporterFactory(Provider<ClientApiMethodUtil> sdkClientApiMethodUtilProvider, Provider<JsonConverter> gsonUtilsProvider) {
        this.sdkClientApiMethodUtilProvider = sdkClientApiMethodUtilProvider;
        this.gsonUtilsProvider = gsonUtilsProvider;
    }

    public ThreatReporter get() {
        // Each get() resolves both providers and creates a new ThreatReporter, so nothing is
        // shared unless the providers share their values.
        return newInstance(this.sdkClientApiMethodUtilProvider.get(), this.gsonUtilsProvider.get());
    }

    public static ThreatReporterFactory create( Provider<ClientApiMethodUtil> sdkClientApiMethodUtilProvider, Provider<JsonConverter> gsonUtilsProvider) {
        // Only stores the two providers; neither is resolved until get().
        return new ThreatReporterFactory( sdkClientApiMethodUtilProvider, gsonUtilsProvider);
    }

    public static ThreatReporter newInstance(ClientApiMethodUtil sdkClientApiMethodUtil, JsonConverter gsonUtils) {
        // Calls the injectable constructor directly, so callers with both dependencies can skip
        // the providers.
        return new ThreatReporter(sdkClientApiMethodUtil, gsonUtils);
    }
}
