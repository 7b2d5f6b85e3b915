/*
 * Base for detectors that turn rule-engine detections into MalwareInfo threats.
 * addThreatsFromDetails looks up each detection's app by hash in a caller-supplied map, lets the
 * subclass's createThreatFromDetails build the threat, tags it with the fast-analysis flag and
 * appends it to the caller's list. buildMalwareInfo gives subclasses a common starting threat from
 * an app record, and jsonToStringMap flattens a JSON object into string values. The DAO, threat
 * repository and SecurityChecker are stored for subclasses to use.
 */
package com.gallarix.root;

import com.google.gson.JsonElement;
import com.gallarix.appscan.AppRecord;
import com.gallarix.core.model.policy.AttributeItem;
import com.gallarix.core.shared.model.AppThreatFactorsDetails;
import com.gallarix.core.shared.model.BasicThreatModel;
import com.gallarix.core.shared.model.MalwareInfo;
import com.gallarix.database.PolicyMitigationDao;
import com.gallarix.log.Log2;
import com.gallarix.log.LogTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ThreatDetectorBase {

    protected final PolicyMitigationDao policyMitigationDao;
    /**
     * This is the ThreatRepository from the threats2 package, not the interface of the same name
     * in this package.
     */
    protected final com.gallarix.threats2.ThreatRepository malwareDetection;
    protected final SecurityChecker utils;

    public ThreatDetectorBase(PolicyMitigationDao policyMitigationModelDao, com.gallarix.threats2.ThreatRepository malwareDetection, SecurityChecker utils) {
        this.policyMitigationDao = policyMitigationModelDao;
        this.malwareDetection = malwareDetection;
        this.utils = utils;
    }

    /**
     * Adds MalwareInfo objects (threats) into the list provided from AppThreatFactorsDetails objects (detections from the rule engine).
     * Also matches specific app objects from the apps map by the hash of the threatFactorsDetails.
     * threatsFound is the destination list for results.
     */
    public void addThreatsFromDetails(List<AppThreatFactorsDetails> threatFactorsDetailsList, Map<String,
            AppRecord> appsMaps,
                                      List<BasicThreatModel> threatsFound, final boolean isFastAnalysis) {


        // The destination list is appended to, not cleared; a detection whose hash has no app in
        // the map is logged and skipped.
        for (AppThreatFactorsDetails details : threatFactorsDetailsList) {
            MalwareInfo threat = null;

            // get relevant app object
            AppRecord androidApp = appsMaps.get(details.getHash());

            if (androidApp != null) {
                threat = createThreatFromDetails(androidApp, details);
            } else {
                Log2.warning(LogTag.POLICY, "App is not existing in the given map, for " + details.getHash());
            }

            // A subclass may return null to reject a detection; only non-null threats are flagged
            // and added.
            if (threat != null) {
                threat.setDetectedByFastAnalysis(isFastAnalysis);
                threatsFound.add(threat);
            }
        }
    }

    public abstract MalwareInfo createThreatFromDetails(final AppRecord androidApp,
                                                        final AppThreatFactorsDetails appThreatFactorsDetails);

    public abstract MalwareInfo createAppThreat(AppRecord androidApp);

    protected MalwareInfo buildMalwareInfo(AppRecord androidApp) {
        MalwareInfo threat;
        threat = new MalwareInfo();
        // The app ID becomes the threat ID, so threats built for the same app share an ID.
        threat.setThreatId(androidApp.getAppID());
        threat.setPackageName(androidApp.getPackageName());
        threat.setAppName(androidApp.getName());
        threat.setTimestamp(System.currentTimeMillis());
        // fill relevant apk details
        List<String> paths = new ArrayList<>();
        // The path list always holds exactly one entry, the APK location.
        paths.add(androidApp.getApkLocation());
        threat.setPaths(paths);
        return threat;
    }

    protected Map<String, String> jsonToStringMap(JsonElement jsonConfigs) {
        Map<String, String> myMap = new HashMap<>();
        // getAsJsonObject throws if the element is not a JSON object. For {"a":1,"b":{"c":2}} the
        // map gets a→"1" and b→"{\"c\":2}": primitives lose their JSON quoting, while nested
        // values and JSON null are kept as JSON text.
        for (final Map.Entry<String, JsonElement> entry : jsonConfigs.getAsJsonObject().entrySet()) {
            if (entry.getValue().isJsonPrimitive()) {
                myMap.put(entry.getKey(), entry.getValue().getAsString());
            } else {
                myMap.put(entry.getKey(), entry.getValue().toString());
            }
        }
        return myMap;
    }

    public abstract BasicThreatModel createAttributeThreat(final AttributeItem item,
                                                   final String attributeType,
                                                   final String action,
                                                   boolean isActive);
}
