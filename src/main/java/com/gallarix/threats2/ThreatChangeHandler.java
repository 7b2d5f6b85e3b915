/*
 * Reacts to threat-scan results by broadcasting a risk-status change and reporting the current
 * risk list whenever threats were added or removed. Of the scan callbacks, only onThreatsChanged
 * acts; onThreatFound and onNewApplicationThreats do nothing. When a stored threat is compared
 * with a fresh one, detail changes are never reported, and only a change in the threat's group
 * keys counts as another change. Most injected dependencies go to the base class; the broadcast
 * dispatcher and the reporter are kept here for the change path.
 */
package com.gallarix.threats2;

import android.util.Pair;

import com.gallarix.collections.CollectionUtils;
import com.gallarix.core.policy.enums.ThreatType;
import com.gallarix.core.shared.model.BasicThreatModel;
import com.gallarix.database.DevicePropertyDao;
import com.gallarix.log.LogTag;
import com.gallarix.log.Log2;
import com.gallarix.root.PackageInspector;
import com.gallarix.root.SecurityChecker;
import com.gallarix.sdk.AppProtectSdk;
import com.gallarix.sdk.callbacks.AppProtectBroadcastDispatcher;
import com.gallarix.settings.SdkConfig;
import com.gallarix.threats.ThreatReporter;

import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class ThreatChangeHandler extends ThreatScanResultHandler {

    private final AppProtectBroadcastDispatcher appProtectBroadcaster;
    private final ThreatReporter uploadDetectedThreatsApi;

    @Inject
    public ThreatChangeHandler(final ThreatRepository malwareDetection,
                               final DevicePropertyDao devicePropertyModelDao,
                               final PackageInspector appUtils,
                               final SecurityChecker utils,
                               final SdkConfig sdkPersistenceManager,
                               final AppProtectBroadcastDispatcher appProtectBroadcastDispatcher,
                               final ThreatReporter uploadDetectedThreatsApi) {
        // The first five dependencies belong to the base handler, and their order must match its
        // constructor.
        super(malwareDetection, devicePropertyModelDao, appUtils, utils, sdkPersistenceManager);
        this.appProtectBroadcaster = appProtectBroadcastDispatcher;
        this.uploadDetectedThreatsApi = uploadDetectedThreatsApi;
    }

    @Override
    public void onThreatFound(BasicThreatModel threatModel) {
        // no-op
    }

    @Override
    public void onThreatsChanged(ThreatType type, List<BasicThreatModel> addedThreats, List<Pair<BasicThreatModel, BasicThreatModel>> updatedPairs, List<BasicThreatModel> removedThreats) {
        // The updated pairs are ignored, so a scan that only updates threats triggers nothing; for
        // example, added=[] and removed=[t1] still broadcasts and reports.
        if (CollectionUtils.isNotEmpty(removedThreats) || CollectionUtils.isNotEmpty(addedThreats)) {
            Log2.info(LogTag.THREATS, "Malware status has changed");
            // The broadcast runs before the SDK null check, so listeners are notified even when
            // reporting is skipped.
            this.appProtectBroadcaster.broadcastRiskStatusChanged();
            AppProtectSdk appProtectSdk = AppProtectSdk.getInstance();
            if (appProtectSdk != null) {
                // This sends the SDK's full current risk list, not only the threats that changed
                // in this call.
                this.uploadDetectedThreatsApi.reportThreats(appProtectSdk.getRisks());
            } else {
                Log2.error(LogTag.THREATS, "app protect is null");
            }
        }
    }

    @Override
    public void onNewApplicationThreats(List<BasicThreatModel> applicationThreats) {
        // no-op
    }

    @Override
    public boolean hasDetailChanges(BasicThreatModel oldThreat, BasicThreatModel newThreat) {
        return false;
    }

    @Override
    public boolean hasOtherChanges(BasicThreatModel oldThreat, BasicThreatModel newThreat) {
        // Only the keys of the groups maps are compared; a change in a group's value alone does
        // not count.
        Set oldGroups = oldThreat.getGroups().keySet();
        Set newGroups = newThreat.getGroups().keySet();

        // When CollectionUtils.hasSameElements reports that the two key sets differ, both sets are
        // logged and the threat is treated as changed.
        if (!CollectionUtils.hasSameElements(oldGroups, newGroups)) {
            Log2.info(LogTag.THREATS, "Groups changed [old=" + oldGroups + ", new=" + newGroups + "]");
            return true;
        }

        return false;
    }
}
