/*
 * Runs app analysis as a background work request and takes one of four paths, chosen from its
 * input Data and a persisted flag. executeWork holds a process-wide lock and calls processInput.
 * Until FIRST_SCAN_COMPLETED is set, processInput runs the first scan. After that it handles a
 * threat-factor change for an app id, a single package event or a full rescan. Each path wraps
 * records in AppListScanResult objects for appAnalysisHandler and reports to notificationHelper,
 * and the AnalyzeApps event recorded at the start is reset on every path, including failure.
 */
package com.gallarix.core.app_processor;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.gallarix.appscan.AppRecord;
import com.gallarix.appscan.AppScanner;
import com.gallarix.appscan2.AppAnalysisHandler;
import com.gallarix.appscan2.AppListProcessorManager;
import com.gallarix.core.app_manager.AppListScanResult;
import com.gallarix.core.common.work.BaseCoreWorker;
import com.gallarix.events2.EventRecorder;
import com.gallarix.log.Log2;
import com.gallarix.log.LogTag;
import com.gallarix.network2.ConnectivityListener;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.root.ScanResultListener;
import com.gallarix.root.SecurityChecker;
import com.gallarix.text.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class AppListProcessorWorker extends BaseCoreWorker {

    /**
     * Static, so it serializes runs across every instance of this worker in the process, not just
     * calls on one object.
     */
    private static final Object lock = new Object();

    @Inject
    AppScanner appListRepository;

    @Inject
    EventRecorder workingIndicatorManager;

    @Inject
    ConfigPersistenceManager persistenceManager;

    @Inject
    ScanResultListener notificationHelper;

    @Inject
    AppAnalysisHandler appAnalysisHandler;

    @Inject
    AppListProcessorManager appListProcessorManager;

    @Inject
    ConnectivityListener realTimeReportUtils;

    public AppListProcessorWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        // Fills the @Inject fields; they stay null until this runs, so it has to happen before
        // executeWork is called.
        createComponent().inject(this);
    }

    /**
     * Builds the Data that processInput reads; optional values are left out when null, so
     * Data.getString returns null for them and processInput treats them as not given.
     */
    public static Data createInputData(String callerName, String packageName, String action, String appId) {
        Data.Builder builder = new Data.Builder();
        builder.putString("AppListProcessorWorker.service_caller", callerName);

        if (packageName != null) {
            builder.putString("AppListProcessorWorker.receiver_package", packageName);
        }
        if (action != null) {
            builder.putString("AppListProcessorWorker.trigger_action", action);
        }
        if (appId != null) {
            builder.putString("AppListProcessorWorker.app_id", appId);
        }
        return builder.build();
    }

    private void processInput(Data inputData) {
        try {
            String appId = inputData.getString("AppListProcessorWorker.app_id");
            String receiverPackageName = inputData.getString("AppListProcessorWorker.receiver_package");

            workingIndicatorManager.recordEvent(EventRecorder.EventCategory.AnalyzeApps);

            // The first-scan check wins over all other inputs: until the flag is set, any app id
            // or package in the input is ignored. The flag is set only after scanInstalledApps
            // returns, so a failure leaves it false and the next run repeats the first scan.
            if (!persistenceManager.getBoolean(ConfigPersistenceManager.BooleanConfigKey.FIRST_SCAN_COMPLETED)) {
                scanInstalledApps();
                persistenceManager.setBoolean(ConfigPersistenceManager.BooleanConfigKey.FIRST_SCAN_COMPLETED, true);
            } else if (StringUtils.isNotEmpty(appId)) {
                handleThreatFactorChange(appId);
                // This path notifies per app, so no AppListScanResult goes to the listener here.
                workingIndicatorManager.resetEvent(EventRecorder.EventCategory.AnalyzeApps);
            } else {
                AppListScanResult appListScanResult = null;
                if (StringUtils.isNotEmpty(receiverPackageName)) {
                    String actionName = inputData.getString("AppListProcessorWorker.trigger_action");
                    // A missing or empty action becomes "unknown", which matches neither
                    // PACKAGE_REMOVED nor PACKAGE_ADDED in handleSingleApp, so it takes the
                    // lookup-and-rescan branch without the added notification.
                    if (!StringUtils.isNotEmpty(actionName)) {
                        actionName = "unknown";
                    }
                    appListScanResult = handleSingleApp(receiverPackageName, actionName);
                } else {
                    appListScanResult = scanAllApps();
                }
                // handleSingleApp returns null when no record exists for the package, and the
                // listener is then not called.
                if (appListScanResult != null) {
                    notificationHelper.onAppListScanResult(appListScanResult);
                }
                workingIndicatorManager.resetEvent(EventRecorder.EventCategory.AnalyzeApps);
            }

            Log2.info(LogTag.APP_LIST, "AppListProcessorWorker: handle finished");
        } catch (Exception e) {
            // Any exception from the chosen path lands here, so executeWork still reports success;
            // the indicator is reset so it does not stay recorded.
            Log2.error(LogTag.APP_LIST, "AppListProcessorWorker: handle: Failed to upload app list", e);
            workingIndicatorManager.resetEvent(EventRecorder.EventCategory.AnalyzeApps);
        }
    }

    /**
     * First scan: analyzes the non-system apps, then either schedules a one-time job
     * or analyzes the system apps as well.
     */
    private void scanInstalledApps() {

        // Aggregate result for the listener: it collects the records of both phases and is tagged
        // FIRST_SCAN, while its diff lists stay empty, so hasChanges is false for it.
        AppListScanResult appListScanResult = new AppListScanResult(new ArrayList<>());
        appListScanResult.setScanType(AppListScanResult.FIRST_SCAN);

        List<ApplicationInfo> userInstalledApps = appListRepository.getNonSystemApps();
        List<AppRecord> newAppRecords = appListRepository.scanAppsParallel(userInstalledApps);

        // Register new apps
        AppListScanResult newAppsScanResult = new AppListScanResult(newAppRecords);
        // Each phase is analyzed in its own result whose scan type stays -1; only the aggregate
        // carries FIRST_SCAN.
        appAnalysisHandler.checkAppList(newAppsScanResult);
        appListScanResult.getAppList().addAll(newAppRecords);

        // Reset here, before the system-app phase and the final notification, which is why
        // processInput does not reset it on this path.
        workingIndicatorManager.resetEvent(EventRecorder.EventCategory.AnalyzeApps);

        // When the checker is enabled, system apps are not scanned in this run; a one-time job
        // named after this worker is scheduled instead and the listener gets only the non-system
        // records.
        if (SecurityChecker.isEnabled()) {
            appListProcessorManager.scheduleOneTimeJob("AppListProcessorWorker");
        } else {
            List<ApplicationInfo> systemInstalledApps = appListRepository.getSystemApps();
            List<AppRecord> systemAppRecords = appListRepository.scanAppsParallel(systemInstalledApps);
            AppListScanResult systemAppsScanResult = new AppListScanResult(systemAppRecords);
            appAnalysisHandler.checkAppList(systemAppsScanResult);
            appListScanResult.getAppList().addAll(systemAppRecords);
        }

        notificationHelper.onAppListScanResult(appListScanResult);
    }


    /**
     * Full scan of the app list.
     */
    private AppListScanResult scanAllApps() {
        AppListScanResult appListScanResult = appListRepository.scanAppList(null);
        // Tagged before analysis so the handler already sees FULL_SCAN.
        appListScanResult.setScanType(AppListScanResult.FULL_SCAN);
        appAnalysisHandler.checkAppList(appListScanResult);
        return appListScanResult;
    }

    @Override
    public ListenableWorker.Result executeWork(Data payload) {
        // only one app list processing runs at a time
        synchronized (lock) {
            String callerName = payload.getString("AppListProcessorWorker.service_caller");
            Log2.info(LogTag.APP_LIST, "Handling applist, called by: " + callerName);
            processInput(payload);
            return ListenableWorker.Result.success();
        }
    }

    private AppListScanResult handleSingleApp(String packageName, String action) {

        Log2.info(LogTag.APP_LIST, String.format("handleSingleApp: packageName: [%s], action: [%s]", packageName, action));
        // Reported before any lookup, so it happens even when no record is found later.
        realTimeReportUtils.onPropertyUpdated(action, packageName);
        AppListScanResult appListScanResult = null;

        // A removal does not look up the package: it rescans the whole list with
        // scanAppList(null), hands that to onAppUninstalled and returns it for the listener.
        if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {
            appListScanResult = appListRepository.scanAppList(null);
            appAnalysisHandler.onAppUninstalled(appListScanResult);
        } else {
            AppRecord appRecord = appListRepository.getAppByPackageName(packageName);
            if (appRecord != null) {
                AppListScanResult newAppsScanResult = new AppListScanResult(appRecord);
                appAnalysisHandler.checkAppList(newAppsScanResult);

                // notify the app added event
                if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
                    notificationHelper.onAppScanResult(appRecord.getAppID(), false);
                }
                // The returned result comes from scanAppList called with the package name,
                // separate from the one-app result analyzed above.
                appListScanResult = appListRepository.scanAppList(packageName);
            } else {
                Log2.warning(LogTag.APP_LIST, "no app info found for: " + packageName);
            }
        }
        return appListScanResult;
    }

    /**
     * Re-analyzes one app after its threat factor changed and notifies.
     *
     * @param appId id of the app whose threat factor changed
     */
    private void handleThreatFactorChange(String appId) {

        Log2.info(LogTag.APP_LIST, "handleThreatFactorChange for " + appId);

        AppRecord appRecord = appListRepository.getStoredAppByAppId(appId);
        if (appRecord != null) {
            AppListScanResult newAppsScanResult = new AppListScanResult(appRecord);
            appAnalysisHandler.checkAppList(newAppsScanResult);
        } else {
            Log2.warning(LogTag.APP_LIST, "handleThreatFactorChange: Can't find for TF_CHANGE app: " + appId);
        }

        // Runs even when no stored record was found, passing true where the package-added path
        // passes false.
        notificationHelper.onAppScanResult(appId, true);
    }
}
