/*
 * Scans installed apps for threats and reports the findings. checkAppList runs scanApps. scanApps
 * builds one map keyed by app ID, either from the whole app list or from the single installed app.
 * It then passes that same map through a policy check, a cached threat-factor check, a
 * threat-factor fetch and a per-app fast analysis, in that order. Each stage returns the threats
 * it found. The policy, cache and fetch stages also remove apps they have settled from the shared
 * map, so later stages see only the apps still left. onAppUninstalled re-sends a stored threat for
 * a removed app.
 */
package com.gallarix.appscan2;

import static com.gallarix.log.Log2.error;
import static com.gallarix.log.Log2.info;
import static com.gallarix.log.Log2.warning;
import static com.gallarix.log.LogTag.APP_LIST;

import androidx.annotation.NonNull;

import com.gallarix.appscan.AppRecord;
import com.gallarix.arrays.ArrayUtils;
import com.gallarix.collections.CollectionUtils;
import com.gallarix.collections.MapUtils;
import com.gallarix.core.app_manager.AppListScanResult;
import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.core.model.policy.AppThreatFactors;
import com.gallarix.core.policy.AppThreatFactorsSyncer;
import com.gallarix.core.shared.model.AppThreatFactorsDetails;
import com.gallarix.core.shared.model.BasicThreatModel;
import com.gallarix.core.shared.model.MalwareInfo;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.root.SecurityChecker;
import com.gallarix.root.ThreatDetectorBase;
import com.gallarix.threatfactors.AppThreatFactorsUtils;
import com.gallarix.threats2.ThreatRepository;
import com.gallarix.threats2.ThreatScanResultHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

public class AppAnalysisHandler {

    private final ThreatScanResultHandler threatsProcessor;
    private final ConfigPersistenceManager persistenceManager;
    /**
     * Creates threats from single app records and from threat-factor details. It is shared by the
     * policy, cache, fetch and fast-analysis stages.
     */
    private final ThreatDetectorBase policyUtils;
    private final AppThreatFactorsSyncer threatFactorsApiHandler;
    private final AppThreatFactorsUtils appThreatFactorsUtils;
    private final NetworkUtils networkUtils;
    private final ThreatRepository malwareDetection;

    @Inject
    public AppAnalysisHandler(NetworkUtils networkUtils,
                              ConfigPersistenceManager persistenceManager,
                              ThreatDetectorBase policyUtils,
                              AppThreatFactorsSyncer threatFactorsApiHandler,
                              AppThreatFactorsUtils appThreatFactorsUtils,
                              ThreatScanResultHandler threatsProcessor, ThreatRepository malwareDetection) {
        this.networkUtils = networkUtils;
        this.persistenceManager = persistenceManager;
        this.policyUtils = policyUtils;
        this.threatFactorsApiHandler = threatFactorsApiHandler;
        this.appThreatFactorsUtils = appThreatFactorsUtils;
        this.threatsProcessor = threatsProcessor;
        this.malwareDetection = malwareDetection;
    }

    /**
     * Collects threats from each stage into one list and hands that list to the results handler in
     * a single call. cacheApps snapshots the full key set before any stage removes entries. It
     * stays null for a single-app scan, so cache invalidation at the end can only happen for a
     * list scan made while online.
     */
    private void scanApps(AppListScanResult applistScanResult) throws Exception {
        List<BasicThreatModel> threats = new ArrayList<>();
        // A full scan always consults the threat-factor cache, whatever the connection state.
        boolean fullScan = AppListScanResult.FULL_SCAN == applistScanResult.getScanType();
        Map<String, AppRecord> apps;
        Set<String> cacheApps = null;
        // A non-null installed app makes this a single-app scan, and the app list is then ignored.
        if (applistScanResult.getInstalledApp() == null) {
            apps = toAppMap(applistScanResult.getAppList());
            // This is a separate copy, so later removals from apps do not shrink the set that is
            // invalidated at the end.
            cacheApps = new HashSet<>(apps.keySet());
        } else {
            apps = toAppMap(Collections.singletonList(applistScanResult.getInstalledApp()));
            info(APP_LIST, "singleApp scan found");
        }
        int total = apps.size();
        info(APP_LIST, String.format("Start with %s apps", total));

        // check blacklist or white list
        if (!SecurityChecker.isEnabled()) {
            // This stage runs only when SecurityChecker.isEnabled() returns false. Apps that match
            // are removed from apps, so the stages below skip them.
            List<BasicThreatModel> inPolicy = checkPolicy(apps);
            if (CollectionUtils.isNotEmpty(inPolicy)) {
                threats.addAll(inPolicy);
            }
        }
        try {
            // Connectivity is read once, so every stage in this scan works from the same online or
            // offline decision.
            boolean isConnected = networkUtils.isConnected();

            // when connection is on we need to check if we have something in local cache
            // after being offline and it might have expired, if we are offline then we need to check cache
            if (fullScan || !isConnected) {
                // The cache is used on every full scan and on any offline scan. For example, an
                // online single-app scan skips it and goes straight to fetching.
                List<BasicThreatModel> inCache = checkThreatFactorsCache(apps, isConnected);
                if (CollectionUtils.isNotEmpty(inCache)) {
                    threats.addAll(inCache);
                }
            }

            // This stage is skipped when earlier stages have already removed every app.
            if (MapUtils.isNotEmpty(apps)) {
                List<BasicThreatModel> appThreats = fetchThreatFactors(apps, isConnected);
                if (CollectionUtils.isNotEmpty(appThreats)) {
                    threats.addAll(appThreats);
                }
            }

            if (isConnected) {
                // Fast analysis receives only the apps that the policy, cache and fetch stages
                // left in the map.
                List<BasicThreatModel> syncThreats = runFastAnalysis(apps);
                if (CollectionUtils.isNotEmpty(syncThreats)) {
                    threats.addAll(syncThreats);
                }
            } else {
                info(APP_LIST, "No connection skipping fast analysis");
            }

            info(APP_LIST, "threats found: " + threats.size() + ", is full scan: " + fullScan);
            // This call is reached only when no stage in the try block threw, so a failure means
            // nothing is reported for this scan.
            threatsProcessor.onApplicationsResults(threats, fullScan);

            // Invalidation needs a connection and a non-empty list-scan snapshot. A single-app
            // scan therefore always takes the logging branch.
            if (isConnected && CollectionUtils.isNotEmpty(cacheApps)) {
                appThreatFactorsUtils.invalidateCache(cacheApps);
            } else {
                info(APP_LIST, "Skip invalidate cache, is full scan: " + fullScan);
            }

        } catch (Exception e) {
            warning(APP_LIST, "Error getting threat factors", e);
            // The exception is rethrown so that checkAppList sees the failure.
            throw e;
        }
    }

    /**
     * Public entry point for a scan. Any failure from scanApps is logged and swallowed. The
     * finally block stores the current time as the last scan time, so the timestamp moves forward
     * whether the scan succeeded or failed.
     */
    public void checkAppList(AppListScanResult applistScanResult) {
        try {
            scanApps(applistScanResult);
        } catch (Exception e) {
            error(APP_LIST, "Error checking app in policy", e);
        } finally {
            persistenceManager.setLong(
                    ConfigPersistenceManager.LongConfigKey.LAST_APP_SCAN_TIME_IN_MILLIS,
                    new Date().getTime());
        }
    }

    /**
     * Only the first entry of getRemovedApps is used. If the repository holds a threat for that
     * app ID, it is re-sent to the results handler as a non-full scan. An empty removed list makes
     * get(0) throw, and that error is caught and logged.
     */
    public void onAppUninstalled(AppListScanResult applistScanResult) {
        try {
            AppRecord record = applistScanResult.getRemovedApps().get(0);

            BasicThreatModel storedThreat = malwareDetection.getThreat(record.getAppID());
            if (storedThreat != null) {
                List<BasicThreatModel> list = new ArrayList<>();
                list.add(storedThreat);

                threatsProcessor.onApplicationsResults(list, false);
            } else {
                info(APP_LIST, "No threat for app: " + record.getAppID());
            }

        } catch (Exception e) {
            error(APP_LIST, "Error in onAppUninstalled", e);
        }
    }

    /**
     * Asks for one threat per app, then, in a second loop, removes each matched app from the
     * caller's map using the threat's ID. An app therefore drops out only when its threat ID
     * equals its map key.
     */
    @NonNull
    private List<BasicThreatModel>
    checkPolicy(final Map<String, AppRecord> apps) {
        List<BasicThreatModel> threats = new ArrayList<>();
        int total = apps.size();
        info(APP_LIST, String.format("Checking policy list for: %s apps", total));

        Collection<AppRecord> allApps = new ArrayList<>(apps.values());
        for (AppRecord basic : allApps) {
            MalwareInfo policyThreat = policyUtils.createAppThreat(basic);
            if (policyThreat != null) {
                threats.add(policyThreat);
            }
        }
        for (BasicThreatModel basic : threats) {
            String threatId = basic.getThreatId();
            warning(APP_LIST, String.format("App in policy list: %s", basic.toLogString()));
            apps.remove(threatId);
        }

        info(APP_LIST, String.format("Found in policy: %s threats for %s apps, %s apps left", threats.size(), total, apps.size()));
        return threats;
    }

    /**
     * Uses cached threat factors for the apps still in the map. While online, an entry counts only
     * if now <= validUntil; offline, expired entries are used too. Example: with validUntil 1000
     * and now 1500, the entry is skipped online but used offline.
     */
    @NonNull
    private List<BasicThreatModel>
    checkThreatFactorsCache(final Map<String, AppRecord> apps, final boolean isConnected) {
        List<BasicThreatModel> threats = new ArrayList<>();
        List<AppThreatFactorsDetails> storedFactors = new ArrayList<>();
        Map<String, AppThreatFactors> localThreatFactors = appThreatFactorsUtils.getThreatFactorsCache();
        info(APP_LIST, String.format("Checking TF in server cache for %s apps, cache size: %s", apps.size(), localThreatFactors.size()));
        long now = System.currentTimeMillis();

        if (MapUtils.isNotEmpty(localThreatFactors)) {
            for (AppRecord app : apps.values()) {
                AppThreatFactors factors = localThreatFactors.get(app.getAppID());
                if (factors != null) {
                    boolean isValid = now <= factors.getValidUntil();
                    if (!isConnected || isValid) {
                        storedFactors.add(appThreatFactorsUtils.toDetails(factors));
                    }
                }
            }
        }

        if (CollectionUtils.isNotEmpty(storedFactors)) {
            // Cache and fetch results pass false here, while fast analysis passes true.
            policyUtils.addThreatsFromDetails(storedFactors, apps, threats, false);

            // Details that carry no threat factors mark an app as settled, and the app is removed
            // using the details' hash as the key. Apps with factors stay in the map for the later
            // stages.
            for (AppThreatFactorsDetails d : storedFactors) {
                if (ArrayUtils.isNullOrEmpty(d.getThreatFactors())) {
                    apps.remove(d.getHash());
                }
            }
        }

        info(APP_LIST, String.format("After cache TF: %s threats, %s apps left", threats.size(), apps.size()));
        return threats;
    }

    /**
     * Keys each record by app ID. Null or empty input gives an empty map, and a repeated ID keeps
     * the last record put.
     */
    @NonNull
    private Map<String, AppRecord> toAppMap(List<AppRecord> list) {
        Map<String, AppRecord> map = new HashMap<>();
        if (CollectionUtils.isNotEmpty(list)) {
            for (AppRecord basicInfo : list) {
                map.put(basicInfo.getAppID(), basicInfo);
            }
        }
        return map;
    }

    /**
     * Online, factors for all remaining apps come from one fetch call. Offline, stored factors are
     * used per app, with analyzeApp as the fallback for apps that have none; null results are
     * skipped. Exceptions from either path propagate up to scanApps.
     */
    @NonNull
    private List<BasicThreatModel> fetchThreatFactors(final Map<String, AppRecord> apps, final boolean isConnected)
            throws Exception {
        List<BasicThreatModel> threats = new ArrayList<>();
        List<AppThreatFactorsDetails> appThreatFactorsList = new ArrayList<>();
        info(APP_LIST, String.format("Getting TF for %s apps", apps.size()));
        if (isConnected) {
            appThreatFactorsList = threatFactorsApiHandler.fetchThreatFactorsForApps(apps);
            info(APP_LIST, String.format("we are online, got TFs for %s apps", appThreatFactorsList.size()));
        } else {
            info(APP_LIST, String.format("we are offline, let's check the TFs with the odd for %s apps", apps.size()));

            // This reads getStoredThreatFactors rather than the cache used in
            // checkThreatFactorsCache, and applies no validity check.
            Map<String, AppThreatFactors> localThreatFactors = appThreatFactorsUtils.getStoredThreatFactors();
            for (Map.Entry<String, AppRecord> app : apps.entrySet()) {
                AppThreatFactors factors = localThreatFactors.get(app.getKey());
                if (factors == null) {
                    AppThreatFactorsDetails threatFactors = threatFactorsApiHandler.analyzeApp(app.getValue());
                    if (threatFactors != null) {
                        appThreatFactorsList.add(threatFactors);
                    }
                } else {
                    appThreatFactorsList.add(appThreatFactorsUtils.toDetails(factors));
                }
            }
        }

        if (CollectionUtils.isNotEmpty(appThreatFactorsList)) {
            policyUtils.addThreatsFromDetails(appThreatFactorsList, apps, threats, false);
            for (AppThreatFactorsDetails d : appThreatFactorsList) {
                // This removal works the same way as in the cache stage: apps whose details have
                // empty factors leave the map.
                if (ArrayUtils.isNullOrEmpty(d.getThreatFactors())) {
                    apps.remove(d.getHash());
                }
            }
            info(APP_LIST, String.format("After get TF: %s threats, %s apps left", threats.size(), apps.size()));
        }
        return threats;
    }

    /**
     * Calls syncThreatFactors separately for each remaining app. A failure for one app is logged,
     * and the loop moves on to the next. Any other failure is logged and the current list is
     * returned, so this stage never throws to scanApps. Unlike the earlier stages, it removes no
     * apps.
     */
    @NonNull
    private List<BasicThreatModel>
    runFastAnalysis(Map<String, AppRecord> nonCachedSyncMap) {
        List<BasicThreatModel> threats = new ArrayList<>();
        try {
            List<AppThreatFactorsDetails> syncAppThreatFactorsList = new ArrayList<>();
            if (MapUtils.isNotEmpty(nonCachedSyncMap)) {
                info(APP_LIST, "Starting fast for apps: " + nonCachedSyncMap.size());
                for (Map.Entry<String, AppRecord> app : nonCachedSyncMap.entrySet()) {
                    try {
                        AppThreatFactorsDetails appDetails = threatFactorsApiHandler.syncThreatFactors(app.getValue());
                        if (appDetails != null) {
                            syncAppThreatFactorsList.add(appDetails);
                        }
                    } catch (Exception e) {
                        warning(APP_LIST, "Fast analysis failed for app: " + app.getKey(), e);
                    }
                }
            } else {
                info(APP_LIST, "fast analysis not needed");
            }

            if (CollectionUtils.isNotEmpty(syncAppThreatFactorsList)) {
                policyUtils.addThreatsFromDetails(syncAppThreatFactorsList, nonCachedSyncMap, threats, true);
                info(APP_LIST, String.format("After sync TF: %s threats, %s apps sync", threats.size(), nonCachedSyncMap.size()));
            }
        } catch (Exception e) {
            error(APP_LIST, "Error in fast analysis", e);
        }
        return threats;
    }
}
