/*
 * Scans one APK file for a threat and reports the outcome through AppProtectFileScanCallback.
 * scanFile checks the path, the apps detection switch and authorization on the caller's thread,
 * and reports FAILURE, NOT_SUPPORTED or UNAUTHORIZED right away when one of them fails. Otherwise
 * it queues runFileScan on a single background thread, so scans from one instance run one at a
 * time in submission order. runFileScan fingerprints the file and reuses a stored
 * fingerprint-to-app-id mapping. It then builds an AppRecord through resolveAndroidApp and looks
 * for a threat first locally, then in cached factors, then through the network or stored factors.
 * resolveAndroidApp gets its PackageManager from the Context that scanFile stores through
 * setContext before queuing.
 */
package com.gallarix.sdk;

import static com.gallarix.sdk.AppProtectScanResult.Status.FAILURE;
import static com.gallarix.sdk.AppProtectScanResult.Status.SUCCESS;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.gallarix.appscan.AppRecord;
import com.gallarix.appscan.AppScanner;
import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.core.model.ScannedFilesModel;
import com.gallarix.core.model.policy.AppThreatFactors;
import com.gallarix.core.policy.AppThreatFactorsSyncer;
import com.gallarix.core.shared.model.AppThreatFactorsDetails;
import com.gallarix.core.shared.model.MalwareInfo;
import com.gallarix.database.ScannedFilesDao;
import com.gallarix.arrays.ArrayUtils;
import com.gallarix.text.StringUtils;
import com.gallarix.log.Log2;
import com.gallarix.root.SecurityChecker;
import com.gallarix.root.ThreatDetectorBase;
import com.gallarix.settings.SdkConfig;
import com.gallarix.sdk.callbacks.AppProtectFileScanCallback;
import com.gallarix.sdk.details.AppProtectFileRisk;
import com.gallarix.threatfactors.AppThreatFactorsUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

final class AppProtectFileScanner {

    /**
     * All of these are set by injection after construction and all are used during a scan, so a
     * scanner built by the bare constructor has them null until injected.
     */
    @Inject SdkConfig persistenceManager;
    @Inject SecurityChecker utils;
    @Inject NetworkUtils networkUtils;
    @Inject ThreatDetectorBase policyUtils;
    @Inject AppThreatFactorsSyncer threatFactorsApi;
    @Inject AppScanner appListRepository;
    @Inject AppThreatFactorsUtils appThreatFactorsUtils;
    @Inject ScannedFilesDao scannedFilesModelDao;

    /**
     * Kept from the first setContext call that finds it null, and read on the executor thread by
     * resolveAndroidApp.
     */
    private Context context;
    /**
     * One worker thread per scanner instance, so file scans wait behind each other instead of
     * running in parallel.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Inject
    public AppProtectFileScanner() {
    }

    /**
     * Only the first context stored is kept, and later calls, including the one made in every
     * scanFile, leave it unchanged. Passing null while it is unset leaves it unset, so a later
     * call can still fill it.
     */
    public void setContext(Context ctx) {
        if (this.context == null) {
            this.context = ctx;
        }
    }

    public void scanFile(
            Context context,
            final AppProtectFileScanCallback callback,
            final boolean isSdkAuthorized,
            final String path) {
        Log2.info("start file scan: " + path);
        setContext(context);
        // file stays null when isPathValid rejects the path, and the next check reports that as
        // FAILURE just like a path that does not exist.
        File file = null;
        if (utils.isPathValid(path)) {
            file = new File(path);
        }
        if (file == null || !file.exists()) {
            Log2.warning("Unable to locate the apk in " + file);
            reportFailure(callback);
            return;
        }
        // Apps detection must be switched on in the config and the SDK must be authorized; if
        // either is false, no scan is queued. Example: config enabled but isSdkAuthorized false
        // gives UNAUTHORIZED, while config disabled and authorized gives NOT_SUPPORTED.
        boolean appsEnabled =
                persistenceManager.getDetectionTypesConfig().isAppsEnabled() && isSdkAuthorized;
        if (!appsEnabled) {
            // If there are no supported detection types, the scan is canceled
            AppProtectScanResult.Status resultStatus =
                    isSdkAuthorized ? AppProtectScanResult.Status.NOT_SUPPORTED :
                            AppProtectScanResult.Status.UNAUTHORIZED;
            Log2.warning("There are no supported detection types. Scan is canceled");
            callback.onFileScanCompleted(null, resultStatus);
            return;
        }

        // From here on, the callback is invoked on the executor thread rather than the caller's.
        submitFileScan(callback, file);
    }

    private void submitFileScan(final AppProtectFileScanCallback callback, final File file) {
        executor.execute(() -> runFileScan(file, callback));
    }

    /**
     * Runs on the executor thread. An exception thrown by any step is caught at the end and
     * reported as FAILURE, instead of escaping into the executor.
     */
    private void runFileScan(File file, AppProtectFileScanCallback callback) {
        try {
            // The fingerprint keys a stored fingerprint-to-app-id record; an empty fingerprint
            // skips both the lookup and the later insert.
            String key = utils.fileFingerprint(file);
            ScannedFilesModel scannedFileModCached = null;
            String cachedAppId = null;
            if (StringUtils.isNotEmpty(key)) {
                scannedFileModCached = scannedFilesModelDao.getByAppKey(key);
                if (scannedFileModCached != null) {
                    cachedAppId = scannedFileModCached.getAppId();
                }
            }
            // A cached app id is passed as the hash, which spares the fallback in resolveAndroidApp
            // from hashing the file again.
            AppRecord androidApp = resolveAndroidApp(file, cachedAppId);
            if (androidApp == null) {
                // bailout.
                Log2.warning("Android app is null");
                reportFailure(callback);
                return;
            }
            String appID = androidApp.getAppID();
            // A record is stored only for a fingerprint with no stored record, and only when both
            // the fingerprint and the app id are non-empty. Repeat scans of the same file
            // therefore hit the lookup above instead of adding another record.
            if (StringUtils.isNotEmpty(appID) && scannedFileModCached == null && StringUtils.isNotEmpty(key)) {
                scannedFilesModelDao.insert(new ScannedFilesModel(key, appID));
            }

            // A non-null result from createAppThreat settles the verdict and skips every
            // threat-factor lookup below.
            MalwareInfo malwareInfo = policyUtils.createAppThreat(androidApp);
            // Stays true unless the network is actually checked and found down, and a cache hit
            // never checks it. Example: factors found by getCachedFactors leave isConnected true
            // even offline, while a cache miss offline sets it false before getStoredFactors or
            // analyzeApp runs.
            boolean isConnected = true;
            if (malwareInfo == null) {
                AppThreatFactorsDetails threatFactorsDetails = null;
                AppThreatFactors factors =
                        appThreatFactorsUtils.getCachedFactors(appID);
                if (factors != null) {
                    threatFactorsDetails = appThreatFactorsUtils.toDetails(factors);
                    Log2.info(String.format("found TF in cache for %s sha: %s",
                            androidApp.getPackageName(), appID));
                }

                if (threatFactorsDetails == null) {
                    isConnected = networkUtils.isConnected();
                    if (isConnected) {
                        // have network - get from api
                        threatFactorsDetails = threatFactorsApi.getThreatFactorsForApp(androidApp);
                        // syncThreatFactors is called when the first request returns null or an
                        // empty factor array. Its result, null included, is then used as it is.
                        if ((threatFactorsDetails == null ||
                             ArrayUtils.isEmpty(threatFactorsDetails.getThreatFactors()))) {
                            threatFactorsDetails = threatFactorsApi.syncThreatFactors(androidApp);
                        }
                    } else {
                        // get factors from cache
                        factors = appThreatFactorsUtils.getStoredFactors(appID);
                        if (factors != null) {
                            threatFactorsDetails = appThreatFactorsUtils.toDetails(factors);
                        } else {
                            // no stored factors - get from api
                            threatFactorsDetails = threatFactorsApi.analyzeApp(androidApp);
                        }
                    }
                }

                // If every source returned null, no threat is created and the scan still ends in
                // SUCCESS with a null risk.
                if (threatFactorsDetails != null) {
                    malwareInfo = policyUtils.createThreatFromDetails(androidApp, threatFactorsDetails);
                }
            }

            // SUCCESS covers both outcomes. The risk object is non-null only when a threat was
            // found, and it carries whether the network was reachable.
            if (malwareInfo != null) {
                callback
                        .onFileScanCompleted(
                                new AppProtectFileRisk(malwareInfo,
                                        isConnected), SUCCESS);
            } else {
                callback
                        .onFileScanCompleted(null, SUCCESS);
            }
        } catch (Exception e) {
            Log2.warning("Error while local check", e);
            reportFailure(callback);
        }

    }

    private void reportFailure(AppProtectFileScanCallback callback) {
        callback
                .onFileScanCompleted(null, FAILURE);
    }

    /**
     * Builds the AppRecord in two tries. The first hands the archive's ApplicationInfo and the
     * given hash to createAppRecordWithHash. If that throws or returns null, the second builds a
     * minimal AppRecord from the archive's label and package name, hashing the file only when no
     * hash was passed. getPackageArchiveInfo returns null for a file the PackageManager cannot
     * parse, so both tries then throw, are logged, and the method returns null.
     */
    private AppRecord resolveAndroidApp(File file, String sha256) {
        final String apkPathName = file.getAbsolutePath();
        AppRecord result = null;
        try {
            final PackageInfo packageInfo =
                    context.getPackageManager().getPackageArchiveInfo(apkPathName, 0);
            result = appListRepository
                    .createAppRecordWithHash(packageInfo.applicationInfo, file, true, sha256);
        } catch (Exception e) {
            Log2.warning("Failed to get Android App", e);
        }

        if (result == null) {
            // retrieve package name...
            try {
                final PackageManager pm = context.getPackageManager();
                PackageInfo pkgInfo = pm.getPackageArchiveInfo(apkPathName, 0);
                ApplicationInfo appInfo = pkgInfo.applicationInfo;
                // Pointing both source paths at the APK lets loadLabel read the label from this
                // archive's resources.
                appInfo.sourceDir = apkPathName;
                appInfo.publicSourceDir = apkPathName;
                // loadLabel returns a CharSequence, so a label that is not a String makes this
                // cast throw, and the catch below turns that into a null result.
                String appName = (String) appInfo.loadLabel(pm);
                String pkgName = pkgInfo.packageName;
                if (StringUtils.isEmpty(sha256)) {
                    sha256 = utils.sha256File(file);
                }

                // Fields that the archive does not supply are left empty, null or zero.
                result = new AppRecord(
                        appName,
                        "",
                        sha256,
                        pkgName,
                        file,
                        null,
                        0L,
                        0L,
                        null,
                        0);
            } catch (Exception e) {
                Log2.warning("Failed to get package name", e);
            }
        }
        return result;
    }
}
