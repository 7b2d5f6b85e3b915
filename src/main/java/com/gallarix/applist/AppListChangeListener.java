package com.gallarix.applist;

import com.gallarix.appscan.AppRecord;
import com.gallarix.core.app_manager.AppListScanResult;
import com.gallarix.log.Log2;
import com.gallarix.log.LogTag;
import com.gallarix.root.ScanResultListener;
import com.gallarix.sdk.callbacks.AppProtectBroadcastDispatcher;
import com.gallarix.sdk.details.AppProtectAppMetadata;
import com.gallarix.sdk.details.AppProtectInstallationChangeData;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Turns app list scan results into an installation-change broadcast, and the first scan's result
 * into the first-scan-completed broadcast. Results for a single app scan are ignored.
 */
public final class AppListChangeListener implements ScanResultListener {

	private final AppProtectBroadcastDispatcher broadcastDispatcher;

    @Inject
	public AppListChangeListener(AppProtectBroadcastDispatcher appProtectBroadcastDispatcher) {
		this.broadcastDispatcher = appProtectBroadcastDispatcher;
	}

	@Override
	public void onAppListScanResult(AppListScanResult scanResult) {

		// When the scan reports no changes, nothing is broadcast and only a log line is written.
		if (scanResult.hasChanges()) {

			List<AppProtectAppMetadata> newApps = toAppMetadata(scanResult.getNewApps());
			List<AppProtectAppMetadata> updatedApps = toAppMetadata(scanResult.getUpdatedApps());
			List<AppProtectAppMetadata> removedApps = toAppMetadata(scanResult.getRemovedApps());

			Log2.info(LogTag.APP_LIST, "applist has changed " +
					"[newApps=" + newApps.size() +
					", updatedApps=" + updatedApps.size() +
					", removedApps=" + removedApps.size() + "]");

			AppProtectInstallationChangeData appProtectInstallationChangeData = new AppProtectInstallationChangeData(newApps, updatedApps, removedApps);
			broadcastDispatcher.broadcastInstallationChange(appProtectInstallationChangeData);
		} else {
            Log2.info(LogTag.APP_LIST,"no changes in applist");
		}
		if (scanResult.getScanType() == AppListScanResult.FIRST_SCAN) {
			broadcastDispatcher.broadcastFirstScanCompleted();
		}
	}

	/**
	 * Copies the package name, name, app ID and APK location of each record, keeping their order.
	 * An empty input list gives an empty result.
	 */
	private List<AppProtectAppMetadata> toAppMetadata(List<AppRecord> apps) {
		List<AppProtectAppMetadata> results = new ArrayList<>();
		for (AppRecord app : apps) {
			results.add(new AppProtectAppMetadata(app.getPackageName(), app.getName(), app.getAppID(), app.getApkLocation()));
		}
		return results;
	}

    @Override
    public void onAppScanResult(String packageName, boolean hasThreats) {
        // NA
    }

}
