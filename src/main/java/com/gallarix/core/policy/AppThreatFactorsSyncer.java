/*
 * Fetches threat factors for apps from the threat server and caches them locally, and produces
 * factors on the device by running the detection engine on an APK. The batch path takes a map from
 * app hash to record, splits the hashes into chunks sized by a configured limit, and sends one
 * request per chunk. It saves each returned entry that matches a requested hash and has factors,
 * all under one shared timestamp. The sync path runs on-device analysis first, attaches its text
 * output and serialized indicators to the app info, posts that JSON, saves the reply and reports
 * the request size.
 */
package com.gallarix.core.policy;

import com.google.gson.Gson;
import com.gallarix.api.ThreatApi;
import com.gallarix.appscan.AppRecord;
import com.gallarix.arrays.ArrayUtils;
import com.gallarix.collections.CollectionUtils;
import com.gallarix.core.common.utils.ITrackerUtils;
import com.gallarix.core.shared.model.AppBasicInfo;
import com.gallarix.core.shared.model.AppThreatFactorsDetails;
import com.gallarix.indicator.IndicatorCollector;
import com.gallarix.indicator2.Indicator;
import com.gallarix.json.JsonConverter;
import com.gallarix.log.Log2;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.threatfactors.ThreatFactorsRequest;
import com.gallarix.threatfactors.AppThreatFactorsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

public class AppThreatFactorsSyncer {

    private final ThreatApi threatFactorsServerApi;
    private final ConfigPersistenceManager persistenceManager;
    private final JsonConverter gsonUtils;
    private final OddApiClient oddApi;
    private final ITrackerUtils trackerUtils;
    private final IndicatorCollector faIndicatorsHandler;
    private final AppThreatFactorsUtils appThreatFactorsUtils;


    @Inject
    public AppThreatFactorsSyncer(final JsonConverter gsonUtils, final ConfigPersistenceManager persistenceManager,
                                  final ThreatApi threatFactorsServerApiMethod, final OddApiClient oddApi, final ITrackerUtils crashTrackerUtils,
                                  final IndicatorCollector faIndicatorsHandler, final AppThreatFactorsUtils appThreatFactorsUtils) {
        this.gsonUtils = gsonUtils;
        this.persistenceManager = persistenceManager;
        this.threatFactorsServerApi = threatFactorsServerApiMethod;
        this.oddApi = oddApi;
        this.trackerUtils = crashTrackerUtils;
        this.faIndicatorsHandler = faIndicatorsHandler;
        this.appThreatFactorsUtils = appThreatFactorsUtils;
    }

    /**
     * Keys of the map are sent as hashes and matched back to records by the returned hash. An
     * empty map sends no request and returns an empty list. The result holds every entry the
     * server returned, including ones that were not saved.
     */
    public List<AppThreatFactorsDetails> fetchThreatFactorsForApps(final Map<String, AppRecord> appHashMap) throws Exception {
        int partitionSize = persistenceManager.getInt(ConfigPersistenceManager.IntConfigKey.GET_THREAT_FACTORS_LIMIT);
        List<String> appHashList = new ArrayList<>(appHashMap.keySet());
        List<AppThreatFactorsDetails> resultDetails = new ArrayList<>();

        // timestamp used to update the cache
        long timestamp = System.currentTimeMillis();

        for (int i = 0; i < appHashList.size(); i += partitionSize) {
            // Walks the key list in fixed-size windows, and Math.min trims the last one: with a
            // limit of 50 and 120 hashes the windows are 0–50, 50–100 and 100–120.
            List<String> hashes = appHashList.subList(i, Math.min(appHashList.size(), i + partitionSize));
            if (hashes.size() > 0) {
                ThreatFactorsRequest requestData = new ThreatFactorsRequest(hashes);
                // One request per window, sent with an empty second argument; a window whose reply
                // body is empty contributes nothing and saves nothing.
                final List<AppThreatFactorsDetails> body = threatFactorsServerApi.clientSideInvoke(requestData, "").getBody();
                if (CollectionUtils.isNotEmpty(body)) {
                    for (AppThreatFactorsDetails details : body) {
                        // Entries whose hash was not in the request map are skipped for saving
                        // here but still added to the result below.
                        AppBasicInfo ai = appHashMap.get(details.getHash());
                        if (ai != null) {
                            if (ArrayUtils.isNotEmpty(details.getThreatFactors())) {
                                // Every entry saved in this call gets the same timestamp, taken
                                // once before the loop, with the final flag set to true, unlike
                                // the sync path.
                                appThreatFactorsUtils.saveThreatFactors(details, ai.getPackageName(), timestamp, true);
                            } else {
                                Log2.warning("got no TFs for: " + ai.getPackageName() + " hash: " + ai.getAppID());
                            }
                        }
                    }
                    resultDetails.addAll(body);
                }
            }
        }

        return resultDetails;
    }

    /**
     * Wraps the single record in a map keyed by its app ID and returns the first entry of the
     * response, or null when the server returned nothing.
     */
    public AppThreatFactorsDetails getThreatFactorsForApp(final AppRecord ai) throws Exception {
        Map<String, AppRecord> appHashMap = new HashMap<>();
        appHashMap.put(ai.getAppID(), ai);
        List<AppThreatFactorsDetails> details = fetchThreatFactorsForApps(appHashMap);
        return CollectionUtils.isNotEmpty(details) ? details.get(0) : null;
    }

    /**
     * Order matters: the analysis must run before setDeviceIndicators because it fills odd_output,
     * and indicators must be added before toJson so both appear in the posted body. The factor set
     * passed to the analysis is discarded here, though the analysis still saves any factors it
     * finds.
     */
    public AppThreatFactorsDetails syncThreatFactors(final AppBasicInfo appInfo) throws Exception {
        StringBuilder odd_output = new StringBuilder();
        String packageName = appInfo.getPackageName();
        Log2.info("syncThreatFactors, running odd on: " + packageName);
        analyzeApkForThreats(appInfo.getApkLocation(), appInfo.getAppID(), packageName, new HashSet<>(), odd_output);
        appInfo.setDeviceIndicators(odd_output.toString());
        appInfo.addIndicators(buildIndicatorJsons(appInfo));

        String threatFactorsBody = gsonUtils.toJson(appInfo, AppBasicInfo.class);
        AppThreatFactorsDetails details = threatFactorsServerApi.fetchThreatFactors(threatFactorsBody, appInfo.getAppID());
        appThreatFactorsUtils.saveThreatFactors(details, packageName, System.currentTimeMillis(), false);

        // Runs only after a successful fetch and save; any failure inside it is logged and does
        // not affect the returned details.
        reportSyncBodySize(threatFactorsBody, appInfo.getAppID());
        return details;
    }

    /**
     * Returns null when the engine fails or finds no factors; the engine's text output is thrown
     * away.
     */
    public AppThreatFactorsDetails analyzeApp(final AppRecord appRecord) {
        return analyzeApkForThreats(appRecord.getApkLocation(),
                appRecord.getAppID(), appRecord.getPackageName(), new HashSet<>(), new StringBuilder());
    }

    /**
     * threatFactors and outputString are out-parameters that the engine fills. A details object is
     * built and saved, through the overload without a timestamp, only when analysis succeeds and
     * yields at least one factor.
     */
    private AppThreatFactorsDetails analyzeApkForThreats(String apkPath, String hash,
                                                         String packageName, Set<String> threatFactors, StringBuilder outputString) {
        boolean oddRes = oddApi.analyzeApk(apkPath, hash, threatFactors, outputString);
        Log2.info("calling odd analyze apk. result: " + oddRes);
        if (oddRes) {
            String[] threatFactorsStringArray = threatFactors.toArray(new String[threatFactors.size()]);

            if (CollectionUtils.isNotEmpty(threatFactors)) {
                AppThreatFactorsDetails appThreatFactorsDetails = new AppThreatFactorsDetails(hash);
                appThreatFactorsDetails.setThreatFactors(threatFactorsStringArray);

                appThreatFactorsUtils.saveThreatFactors(appThreatFactorsDetails, packageName);

                return appThreatFactorsDetails;
            }
        } else {
            Log2.warning(String.format("ODD is failed to analyze: %s, appId: %s", packageName, hash));
        }

        return null;
    }

    private List<String> buildIndicatorJsons(AppBasicInfo appInfo) {
        Gson gson = new Gson();
        List<String> res = new ArrayList<>();
        // Each indicator is serialized on its own, so the result is a list of separate JSON
        // strings rather than one JSON array.
        for (Indicator in : this.faIndicatorsHandler.collectInfo(appInfo)) {
            res.add(gson.toJson(in, Indicator.class));
        }
        return res;
    }

    private void reportSyncBodySize(String threatFactorsBody, String appHash) {
        try {
            // Counts UTF-8 bytes rather than characters, so a body containing "é" counts two bytes
            // for that one character.
            long syncBodyLength = threatFactorsBody.getBytes("UTF-8").length;
            Map<String, Object> data = new HashMap<>();
            data.put("sizeInBytes", syncBodyLength);
            data.put("AppID", appHash);
            this.trackerUtils.report(ITrackerUtils.CoreFirebaseAnalyticsKeys.Sync_Threat_Factors_Request_Body_Size.getKey(), data);
        } catch (Exception e) {
            Log2.error("reportSyncBodySize: failed to report syncSize", e);
        }
    }
}
