/*
 * Talks to two threat factor endpoints. clientSideInvoke serializes only the request's item list,
 * posts it to v2/threat-factor through serverInvoke and parses the reply as a list of
 * AppThreatFactorsDetails. fetchThreatFactors posts one body to the fast-analyze call for a single
 * app hash and parses one AppThreatFactorsDetails.
 */
package com.gallarix.server.client;

import com.google.gson.reflect.TypeToken;
import com.gallarix.api.ThreatApi;
import com.gallarix.core.common.utils.ITrackerUtils;
import com.gallarix.core.shared.model.AppThreatFactorsDetails;
import com.gallarix.gsonconfig.PolicyGsonBuilder;
import com.gallarix.http.HttpMethod;
import com.gallarix.threatfactors.ThreatFactorsRequest;
import com.gallarix.threatfactors.ThreatFactorsResponse;

import java.lang.reflect.Type;
import java.util.List;

import javax.inject.Inject;

/**
 * Client of the threat factor server APIs.
 */
public class ThreatFactorsApiClient extends BaseApiClient<ThreatFactorsRequest, ThreatFactorsResponse> implements ThreatApi {
    private final ClientApiMethodUtil clientApiMethodUtil;
    private final ITrackerUtils trackerUtils;

    @Inject
    ThreatFactorsApiClient(final ClientApiMethodUtil clientApiMethodUtil,
                           final ITrackerUtils trackerUtils,
                           final PolicyGsonBuilder gsonUtils) {

        super(ThreatFactorsResponse.class, gsonUtils);

        this.clientApiMethodUtil = clientApiMethodUtil;
        this.trackerUtils = trackerUtils;
    }


    /**
     * Replaces the base flow: serverVersion and any request fields other than getItems are not
     * sent, and the reply is read as a JSON array, not a ThreatFactorsResponse object.
     */
    @Override
    public ThreatFactorsResponse clientSideInvoke(final ThreatFactorsRequest input, String serverVersion) throws Exception {
        List<String> appHashes = input.getItems();
        String json = serverInvoke(gsonUtils.toJson(appHashes));
        // The anonymous TypeToken subclass keeps the List element type, which a plain class
        // literal would lose to erasure.
        Type customGsonType = new TypeToken<List<AppThreatFactorsDetails>>() {
        }.getType();
        List<AppThreatFactorsDetails> appThreatFactorsDetailsList = gsonUtils.fromJson(json, customGsonType);
        return new ThreatFactorsResponse(appThreatFactorsDetailsList);
    }

    @Override
    public String serverInvoke(final String input) throws Exception {
        // The time event is reported only after send returns; a thrown exception skips it.
        long startTime = System.nanoTime();

        String response = clientApiMethodUtil.send(input, "v2/threat-factor", HttpMethod.POST);

        trackerUtils.reportTimeEvent(ITrackerUtils.CoreFirebaseAnalyticsKeys.Get_Threat_Factors_Request_Time.getKey(), startTime);
        return response;
    }

    @Override
    public AppThreatFactorsDetails fetchThreatFactors(final String input, String appId) throws Exception {
        String response = clientApiMethodUtil.syncThreatFactors(input, appId);

        return gsonUtils.fromJson(response, AppThreatFactorsDetails.class);
    }
}
