/*
 * Converts a list of SDK risks into the nested React Native map that getRisks resolves with.
 * toWritableMap walks each risk through riskToMap, which splits it into a metadata map (risk type
 * plus app details) and a findings array, each finding holding its action code and a string array
 * of threat factors. The result has the shape {lastSuccessfullScanDate, risks: [{metadata: {type,
 * details}, findings: [{group, threatFactors}]}]}, with order kept from the source lists.
 */
package com.cyrotix.model;

import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.gallarix.sdk.details.AppProtectAppMetadata;
import com.gallarix.sdk.details.AppProtectFinding;
import com.gallarix.sdk.details.AppProtectMetadata;
import com.gallarix.sdk.details.AppProtectRisk;

import java.util.Date;
import java.util.List;

public class SBMRiskResponse {

    private static final String LAST_SUCCESSFUL_SCAN_DATE = "lastSuccessfullScanDate";
    private static final String RISKS = "risks";

    private static final String METADATA = "metadata";
    private static final String FINDINGS = "findings";

    private static final String TYPE = "type";
    private static final String DETAILS = "details";

    private static final String APP_ID = "appId";
    private static final String APP_NAME = "appName";
    private static final String PACKAGE_NAME = "packageName";
    private static final String PATH = "path";

    private static final String GROUP = "group";
    private static final String THREAT_FACTORS = "threatFactors";

    final List<AppProtectRisk> risks;
    final Date lastSuccessfulScanDate;

    public SBMRiskResponse(List<AppProtectRisk> risks, Date lastSuccessfulScanDate) {
        this.risks = risks;
        this.lastSuccessfulScanDate = lastSuccessfulScanDate;
    }

    public WritableMap toWritableMap() {
        WritableMap map = new WritableNativeMap();

        WritableArray riskArray = new WritableNativeArray();
        for (AppProtectRisk risk : this.risks) {
            WritableMap riskMap = riskToMap(risk);
            riskArray.pushMap(riskMap);
        }

        // The date is sent as Date.toString() text, not a number, so JS must parse it if it needs
        // a time value.
        map.putString(LAST_SUCCESSFUL_SCAN_DATE, this.lastSuccessfulScanDate.toString());
        map.putArray(RISKS, riskArray);

        return map;
    }

    private WritableMap riskToMap(AppProtectRisk risk) {
        WritableMap map = new WritableNativeMap();

        WritableMap metadataMap = riskMetadataToMap(risk.metadata);
        map.putMap(METADATA, metadataMap);

        WritableArray findingsArray = riskFindingsToArray(risk.findings);
        map.putArray(FINDINGS, findingsArray);

        return map;
    }

    private WritableMap riskMetadataToMap(AppProtectMetadata metadata) {
        WritableMap map = new WritableNativeMap();

        map.putString(TYPE, metadata.riskType.toString());

        // details holds the app fields from appMetadataToMap, or null when the risk carries no app
        // metadata.
        WritableMap appMetadataMap = appMetadataToMap(metadata.appMetadata);
        map.putMap(DETAILS, appMetadataMap);

        return map;
    }

    private WritableMap appMetadataToMap(AppProtectAppMetadata metadata) {
        // Returns null rather than an empty map, so JS sees details as null for risks not tied to
        // an app.
        if (metadata == null) return null;

        WritableMap appMetadataMap = new WritableNativeMap();
        appMetadataMap.putString(APP_ID, metadata.appId);
        appMetadataMap.putString(APP_NAME, metadata.appName);
        appMetadataMap.putString(PACKAGE_NAME, metadata.packageName);
        appMetadataMap.putString(PATH, metadata.path);

        return appMetadataMap;
    }

    private WritableArray riskFindingsToArray(List<AppProtectFinding> findings) {
        WritableArray findingsArray = new WritableNativeArray();
        // Findings and their threat factors keep the order of the SDK's lists; an empty list gives
        // an empty array.
        for (AppProtectFinding finding : findings) {
            WritableMap findingMap = riskFindingToMap(finding);
            findingsArray.pushMap(findingMap);
        }

        return findingsArray;
    }

    private WritableMap riskFindingToMap(AppProtectFinding finding) {
        WritableMap map = new WritableNativeMap();

        // The finding's action code is sent under the key "group".
        map.putString(GROUP, finding.action.code);

        WritableArray threatFactorsArray = threatFactorsToArray(finding.threatFactors);
        map.putArray(THREAT_FACTORS, threatFactorsArray);

        return map;
    }

    private WritableArray threatFactorsToArray(List<String> threatFactors) {
        WritableArray factorsArray = new WritableNativeArray();
        for (String factor : threatFactors) {
            factorsArray.pushString(factor);
        }

        return factorsArray;
    }

}
