/*
 * Converts a list of AppProtectRisk into Threat records and uploads them as a single JSON body.
 * ClientApiMethodUtil sends the upload and JsonConverter does the serialising. Upload failures are
 * logged and swallowed, so callers get no signal that reporting failed.
 */
package com.gallarix.threats;

import com.gallarix.server.client.ClientApiMethodUtil;
import com.gallarix.json.JsonConverter;
import com.gallarix.log.Log2;
import com.gallarix.sdk.details.AppProtectFinding;
import com.gallarix.sdk.details.AppProtectRisk;
import com.gallarix.sdk.malware.api.Threat;
import com.gallarix.sdk.malware.api.UploadDetectedThreatsRequestBody;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ThreatReporter {
    private final ClientApiMethodUtil clientApiUtil;
    private final JsonConverter gsonUtils;

    @Inject
    public ThreatReporter(final ClientApiMethodUtil sdkClientApiMethodUtil,
                          final JsonConverter gsonUtils) {
        this.clientApiUtil = sdkClientApiMethodUtil;
        this.gsonUtils = gsonUtils;
    }

    /**
     * The list must be non-null, since size() is read first. An empty list still builds and
     * uploads a body with no threats.
     */
    public void reportThreats(final List<AppProtectRisk> appProtectRisks) {
        Log2.info("Reporting " + appProtectRisks.size() + " detected threats");

        final List<Threat> threats = new ArrayList<>();
        for (AppProtectRisk appProtectRisk : appProtectRisks) {
            List<String> findingsNames = new ArrayList<>();
            List<String> findingsActionsClasses = new ArrayList<>();
            // For example, findings A with action "x" and factors [f1, f2] and B with action "y"
            // and [f3] give names [f1, f2, f3] and actions [x, y].
            for (AppProtectFinding finding : appProtectRisk.findings) {
                findingsActionsClasses.add(finding.action.code);
                findingsNames.addAll(finding.threatFactors);
            }
            // One Threat is added per risk, in input order; the names and actions lists are not
            // aligned with each other when a finding has more or fewer than one factor.
            threats.add(new Threat(appProtectRisk.threatId, findingsNames, findingsActionsClasses));
        }
        UploadDetectedThreatsRequestBody body = new UploadDetectedThreatsRequestBody(threats);
        // Only serialising and uploading are guarded; a null findings list or action while
        // building threats throws out of this method.
        try {
            String gsonBody = gsonUtils.toJson(body);
            // The full JSON body is written at info level, which forwards to debug in Log2.
            Log2.info("Upload detected threats api body: " + gsonBody);
            clientApiUtil.uploadDetectedThreats(gsonBody);
        } catch (Exception e) {
            // log and do nothing
            Log2.error("Failed to upload detected threats", e);
        }
    }

}
