/*
 * Reads installed apps from the package manager and turns each into an AppRecord whose app id is
 * the SHA-256 of its APK. It keeps a stored metadata row for each record and, when persistEnabled,
 * rows for its split APKs. scanAppList compares the install list with stored rows keyed by
 * package, version and label: unchanged apps are rebuilt from their row, and the rest are rebuilt
 * from the APK and saved. Leftover rows feed reconcileAppDiffs, which sorts changes into new,
 * updated and removed sets and deletes stale rows. scanAppsParallel builds and stores records for
 * a given list on four threads, joined by a latch.
 */
package com.gallarix.appscan;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.gallarix.core.app_manager.AppListScanResult;
import com.gallarix.core.model.apps.AppMetaDataModel;
import com.gallarix.core.model.apps.AppSplitModel;
import com.gallarix.core.shared.model.AppSplit;
import com.gallarix.core.shared.model.CertDetails;
import com.gallarix.log.Log2;
import com.gallarix.log.LogTag;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.preferences.ConfigPersistenceManager.BooleanConfigKey;
import com.gallarix.root.PackageInspector;
import com.gallarix.root.SecurityChecker;
import com.gallarix.splits.AppMetaDataModelDao;
import com.gallarix.splits.AppSplitDataSource;
import com.gallarix.collections.CollectionUtils;
import com.gallarix.files.FileOps;
import com.gallarix.arrays.ArrayUtils;
import com.gallarix.text.StringUtils;
import com.gallarix.clear.ClearJob;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class AppScanner implements ClearJob {
    private final ConfigPersistenceManager persistenceManager;
    private final AppSplitDataSource appSplitModelDao;
    /**
     * Fixed at construction as the negation of SecurityChecker.isEnabled(); it gates every
     * split-row write, read and delete in this class.
     */
    private final boolean persistEnabled;
    /**
     * Used for the system-app test, path validity checks and SHA-256 hashing of files.
     */
    private final SecurityChecker fileUtils;
    private final AppMetaDataModelDao appMetaDataModelDao;
    private final PackageInspector packageInfoHelper;
    private final PackageManager packageManager;

    @Inject
    public AppScanner(ConfigPersistenceManager persistenceManager, PackageManager packageManager, SecurityChecker fileUtils, PackageInspector packageInfoHelper, AppMetaDataModelDao appMetaDataModelDao, AppSplitDataSource appSplitModelDao) {
        this.persistenceManager = persistenceManager;
        this.packageManager = packageManager;
        this.fileUtils = fileUtils;
        this.packageInfoHelper = packageInfoHelper;
        this.appMetaDataModelDao = appMetaDataModelDao;
        this.appSplitModelDao = appSplitModelDao;
        this.persistEnabled = !SecurityChecker.isEnabled();
    }

    private List<ApplicationInfo> getInstalledApplications() {
        // GET_META_DATA asks the package manager to include each app's meta-data bundle; the list
        // is queried fresh on every call.
        return packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
    }

    /**
     * Builds and stores a record for each given app on a pool of four threads and returns those
     * that built; apps whose build returned null are dropped. The wait is capped at two minutes,
     * so records not finished when it ends are missing from the result.
     */
    public List<AppRecord> scanAppsParallel(List<ApplicationInfo> appsToProcess) {
        // Shared with the workers, which add to it only while holding its lock in scanAppInto.
        LinkedList<AppRecord> appList = new LinkedList<>();

        Log2.info(LogTag.APP_LIST, "Processing " + appsToProcess.size() + " apps");
        long begin = System.currentTimeMillis();

        ExecutorService executorService = Executors.newFixedThreadPool(4);
        // One count per app, and each task counts down once when done; an empty input starts the
        // latch at zero, so the wait returns at once.
        CountDownLatch countDownLatch = new CountDownLatch(appsToProcess.size());
        for (final ApplicationInfo appInfo : appsToProcess) {
            executorService.execute(() -> scanAppInto(appInfo, appList, countDownLatch));
        }

        awaitScanCompletion(countDownLatch);

        // shutdown stops new submissions but lets queued tasks run on; it does not wait for them.
        executorService.shutdown();

        long duration = System.currentTimeMillis() - begin;
        Log2.info(LogTag.APP_LIST, "processing took " + duration + " ms [appList = " + appList.size() + "]");
        return new ArrayList<>(appList);
    }


    /**
     * Keeps the apps the checker does not treat as system apps, in the order the package manager
     * returned them.
     */
    public List<ApplicationInfo> getNonSystemApps() {
        List<ApplicationInfo> installedPackages = getInstalledApplications();
        List<ApplicationInfo> nonSystem = new ArrayList<>();
        for (ApplicationInfo installedPackage : installedPackages) {
            if (!fileUtils.isSystemApp(installedPackage)) {
                nonSystem.add(installedPackage);
            }
        }
        return nonSystem;
    }

    /**
     * Uses the same test inverted, so on an unchanged install list each app falls into exactly one
     * of this result and getNonSystemApps.
     */
    public List<ApplicationInfo> getSystemApps() {
        List<ApplicationInfo> installedPackages = getInstalledApplications();
        List<ApplicationInfo> systemApps = new ArrayList<>();
        for (ApplicationInfo installedPackage : installedPackages) {
            if (fileUtils.isSystemApp(installedPackage)) {
                systemApps.add(installedPackage);
            }
        }
        return systemApps;
    }

    /**
     * Builds the record from the live app and saves its metadata row as a side effect. Returns
     * null when the package is not found or no record can be built.
     */
    public AppRecord getAppByPackageName(String packageName) {
        ApplicationInfo applicationInfo = packageInfoHelper.getApplicationInfo(packageName);
        if (applicationInfo != null) {
            return buildAndStoreApp(applicationInfo);
        }

        return null;
    }


    /**
     * A non-null installedPackageName forces that package to be rebuilt even when its stored key
     * matches. Diffs are only produced when rows were stored before this scan; on a first run the
     * result holds just the app list.
     */
    public AppListScanResult scanAppList(String installedPackageName) {
        List<AppRecord> appList = new LinkedList<>();
        List<ApplicationInfo> installedPackages = getInstalledApplications();

        final List<AppMetaDataModel> storedAppList = appMetaDataModelDao.getAll();

        Log2.info(LogTag.APP_LIST, "Applist current size: [" + installedPackages.size() + "] previous: [" + storedAppList.size() + "]");

        // An empty store means nothing to compare against, so the rebuilt-app map stays empty and
        // no diffs are set.
        boolean collectDiffs = storedAppList.size() > 0;
        Map<String, AppMetaDataModel> appMap = new HashMap<>();
        Map<String, AppRecord> newOrUpdatedAppsMap = new HashMap<>();

        for (AppMetaDataModel appMetaDataModel : storedAppList) {
            // The key is package_version_label, so a change in any of the three makes the
            // installed app miss and count as new or updated. Example: stored com.a_1.0_Foo
            // against installed com.a_1.1_Foo is a miss. Rows with equal keys overwrite each
            // other, and the last one wins.
            appMap.put(appMetaDataModel.packageName + "_" + appMetaDataModel.version + "_" + appMetaDataModel.name, appMetaDataModel);
        }

        Log2.info(LogTag.APP_LIST, "Applist processing collect data: [" + collectDiffs + "]");

        for (ApplicationInfo appInfo : installedPackages) {
            final String packageName = appInfo.packageName;

            String versionName = packageInfoHelper.getVersion(packageName);
            String appLabel = packageInfoHelper.getAppLabel(appInfo);
            // Built the same way as the stored keys, so an unchanged app finds its own row.
            String key = packageName + "_" + versionName + "_" + appLabel;
            try {
                AppMetaDataModel appMetaDataModel = appMap.get(key);
                boolean newOrUpdatedApp = appMetaDataModel == null;

                // Removing each matched key leaves only stored rows with no installed match; those
                // become the updated or removed candidates.
                appMap.remove(key);

                boolean justInstalled = installedPackageName != null && installedPackageName.equals(packageName);

                if (newOrUpdatedApp || justInstalled) { // new or updated app
                    // Hashes the APK and saves a fresh metadata row; a null result means no hash
                    // was available, and the app is left out of the list.
                    AppRecord appRecord = buildAndStoreApp(appInfo);

                    if (appRecord != null) {
                        if (justInstalled) { // new_package_installed
                            Log2.info(LogTag.APP_LIST, "Found installed app with the same package name -" + installedPackageName);
                        }

                        // calculate the split hash value
                        if (persistEnabled) {
                            // Runs only on this rebuild path; unchanged apps get their splits from
                            // stored rows in loadAppFromModel.
                            attachSplits(appInfo, appRecord);
                        }

                        if (collectDiffs) {
                            // Keyed by package name, the same field reconcileAppDiffs uses to look
                            // up stale stored rows.
                            newOrUpdatedAppsMap.put(appInfo.packageName, appRecord);
                        }

                        appList.add(appRecord);
                    }
                } else {  // no change in the app - load the app from the stored model
                    // Identity fields come from the stored row, while installer, install time,
                    // certificates and uid are read live. The result is null if the package can no
                    // longer be found.
                    AppRecord appRecord = loadAppFromModel(appMetaDataModel);
                    if (appRecord != null) {
                        appList.add(appRecord);
                    }
                }
            } catch (Exception e) {
                // A failing app is logged and skipped, and the scan continues with the next one.
                Log2.warning(LogTag.APP_LIST, "Failed to process app: " + key, e);
            }
        }

        AppListScanResult result = new AppListScanResult(appList);

        /*if there are any diffs between the 2 sets then parse
          the updated,new and removed files into diffs*/
        if (collectDiffs && (!appMap.isEmpty() || newOrUpdatedAppsMap.size() > 0)) {
            // Example: stored com.a v1 with installed com.a v2 leaves one unmatched row and one
            // rebuilt entry for com.a, which reconcileAppDiffs reports as updated.
            reconcileAppDiffs(appMap, newOrUpdatedAppsMap, result);
        }

        return result;

    }

    /**
     * build the app record and store its metadata model
     */
    private AppRecord buildAndStoreApp(ApplicationInfo appInfo) {
        AppRecord appRecord = createAppRecord(appInfo);
        if (appRecord != null) {
            AppMetaDataModel appMetaDataModel = new AppMetaDataModel(appRecord.getAppID(), appRecord.getPackageName(),
                    appRecord.getName(), appRecord.getVersion(), appRecord.getSha1Thumbprints(), appRecord.getApkLocation());

            // Every successful build stores a row, whether it comes from a scan, a parallel scan
            // or a single lookup.
            appMetaDataModelDao.save(appMetaDataModel);
        } else {
            // Reached when createAppRecord returned null, either because no app id hash could be
            // computed or because building threw.
            Log2.warning(LogTag.APP_LIST, "Has no device Id - " + appInfo.packageName);
        }

        return appRecord;
    }

    /**
     * Does nothing when run as a clear job.
     */
    @Override
    public void execute() {
    }

    /**
     * Deletes these files from the config files directory, under migration number 8; only deletes
     * that report success are logged.
     */
    public void removeLegacyFullScanFiles() {
        removeLegacyFiles(8, new String[]{
                "app_full_scan_result.json",
                "app_scan_result.json",
                "apk_list.json"
        });
    }

    /**
     * Rebuilds through loadAppFromModel, so it still returns null if the stored package is no
     * longer installed.
     */
    public AppRecord getStoredAppByAppId(String appId) {
        AppRecord appRecord = null;
        AppMetaDataModel appMetaDataModel = appMetaDataModelDao.findByAppId(appId);
        if (appMetaDataModel != null) {
            appRecord = loadAppFromModel(appMetaDataModel);
        }

        return appRecord;
    }

    public AppRecord getStoredAppByPackageName(String packageName) {
        AppRecord appRecord = null;
        AppMetaDataModel appMetaDataModel = appMetaDataModelDao.findByPackageName(packageName);
        if (appMetaDataModel != null) {
            appRecord = loadAppFromModel(appMetaDataModel);
        }

        return appRecord;
    }


    /**
     * @param appMap                  - stored apps not matched by the current scan; those without a new or updated counterpart are the removed apps
     * @param newOrUpdatedAppsMap     - when this becomes at the end, this will be the list of added apps
     * @param appsWrapper             - the wrapper for the sets (removed, modified, added)
     */
    private void reconcileAppDiffs(Map<String, AppMetaDataModel> appMap, Map<String, AppRecord> newOrUpdatedAppsMap, AppListScanResult appsWrapper) {
        List<AppRecord> removedApps = new ArrayList<>();    // list of deleted apps - to be built on
        List<AppRecord> updatedApps = new ArrayList<>();    // list of updated apps - to be built on
        List<AppRecord> newApps = new ArrayList<>();        // list of Added apps - to be built on

        for (Map.Entry<String, AppMetaDataModel> appMetaDataModelEntry : appMap.entrySet()) {   // loop over all unmatched stored apps
            AppMetaDataModel appMetaDataModel = appMetaDataModelEntry.getValue();

            String packageName = appMetaDataModel.packageName;
            // Read before the branch below can remove the entry, so the app-id check further down
            // still sees the rebuilt record.
            AppRecord rebuiltApp = newOrUpdatedAppsMap.get(packageName);

            if (newOrUpdatedAppsMap.containsKey(packageName)) {  // is in newlist and was not removed
                // Updated and removed entries carry only the stored fields: installer is empty,
                // times, size and uid are zero, and certificates are null.
                updatedApps.add(buildAppFromModel(appMetaDataModel));
                // Removing it means that if two stale rows share a package, the first counts as
                // updated and the second as removed. What is left afterwards is only packages with
                // no stale row.
                newOrUpdatedAppsMap.remove(packageName);        // remove from map;
            } else {
                removedApps.add(buildAppFromModel(appMetaDataModel));
            }

            // Runs for updated and removed rows alike, deleting the stale row and, when
            // persistence is on, its splits, unless the rebuilt record shares its app id.
            if (rebuiltApp == null || !Objects.equals(appMetaDataModel.appId, rebuiltApp.getAppID())) {
                deleteAppRecord(appMetaDataModel.appId, appMetaDataModel.packageName);
            }
        }

        // Rebuilt packages that matched no stale stored row are the new installs.
        for (Map.Entry<String, AppRecord> appEntry : newOrUpdatedAppsMap.entrySet()) {
            newApps.add(appEntry.getValue());
        }

        appsWrapper.setDiffs(newApps, updatedApps, removedApps);
    }

    /**
     * Remove a saved structure by app id
     */
    private void deleteAppRecord(String appId, String packageName) {
        // Split rows are keyed by the base app id, so they are removed together with the metadata
        // row.
        appMetaDataModelDao.deleteByAppId(appId);

        if (persistEnabled) {
            appSplitModelDao.deleteByBaseId(appId);
        }

        Log2.info(LogTag.APP_LIST, String.format("deleting from applist: [%s] : [%s]", packageName, appId));
    }

    /**
     * For each existing split path, it hashes the file, adds it to the record's list and inserts a
     * split row under the app's id. When the filter setting is on, names containing "_config." or
     * ".config." are skipped. Missing or unhashable files are logged and left out. Any exception
     * ends the loop; rows already inserted stay, but the record gets no split list.
     */
    private void attachSplits(ApplicationInfo appInfo, AppRecord appRecord) {
        // Apps without split paths are left untouched.
        if (ArrayUtils.isNotEmpty(appInfo.splitSourceDirs)) {
            List<AppSplit> appSplitList = new ArrayList<>();
            boolean skipConfigs = persistenceManager.getBoolean(BooleanConfigKey.SPLIT_APK_SHOULD_FILTER_CONFIG);
            try {
                for (String splitName : appInfo.splitSourceDirs) {
                    File splitFile = new File(splitName);
                    if (splitFile.exists()) {
                        if (skipConfigs) {
                            String fileName = splitFile.getName();
                            if (fileName.contains("_config.") || fileName.contains(".config.")) {
                                Log2.info(LogTag.APP_LIST, String.format("skipping config split: [%s]", fileName));
                                continue;
                            }
                        }

                        String splitSHA256 = fileUtils.sha256File(splitFile);
                        if (splitSHA256 != null) {
                            AppSplit appSplit = new AppSplit(splitSHA256, splitName, FileOps.fileSize(splitFile));
                            appSplitList.add(appSplit);

                            AppSplitModel splitModel = new AppSplitModel(appSplit.getSplitHash(),
                                    appRecord.getAppID(),
                                    appSplit.getPath(),
                                    appSplit.getSize());
                            appSplitModelDao.insert(splitModel);
                        } else {
                            Log2.warning(LogTag.APP_LIST, "unable to calculate sha for: " + splitFile.getName());
                        }
                    } else {
                        Log2.warning(LogTag.APP_LIST, "cannot find split path: " + splitName);
                    }
                }

                // An empty list leaves the record's split list as it was.
                if (CollectionUtils.isNotEmpty(appSplitList)) {
                    appRecord.setAppSplitList(appSplitList);
                }

            } catch (Exception e) {
                Log2.error(LogTag.APP_LIST, "Error getting split", e);
            }
        }
    }

    /**
     * Same deletion as removeLegacyFullScanFiles for a second set of files, logged under migration
     * 9.
     */
    public void removeLegacyFilesV9() {
        removeLegacyFiles(9, new String[]{
                "last_scanned_app_list.json",
                "apk_upload_list.json",
                "apk_friendly_upload_list.json"
        });
    }

    /**
     * Merges a stored row with live package data. Returns null when the package is no longer
     * installed or any step throws.
     */
    public AppRecord loadAppFromModel(AppMetaDataModel appMetaDataModel) {
        try {
            String packageName = appMetaDataModel.packageName;

            ApplicationInfo applicationInfo = packageInfoHelper.getApplicationInfo(packageName);
            if (applicationInfo != null) {
                // false selects the installed-app mode of the certificate lookup, the same flag
                // createAppRecordWithHash passes for apps that are not archives.
                List<CertDetails> fingerprints = getCertificates(applicationInfo, false);

                // Size is read from the stored path, so an APK that has since moved or been
                // deleted gives length 0.
                File apkLocation = new File(appMetaDataModel.path);
                AppRecord app = new AppRecord(appMetaDataModel.name,
                        appMetaDataModel.version,
                        appMetaDataModel.appId,
                        packageName,
                        apkLocation,
                        packageInfoHelper.getInstallerName(packageName),
                        packageInfoHelper.getFirstInstallTime(packageName),
                        apkLocation.length(),
                        fingerprints,
                        applicationInfo.uid);

                // Splits come from the stored rows under this app id, not from a new hash of the
                // split files.
                if (persistEnabled) {
                    List<AppSplit> appSplits = new ArrayList<>();
                    for (AppSplitModel appSplitModel : appSplitModelDao.findByBaseId(appMetaDataModel.appId)) {
                        appSplits.add(toAppSplit(appSplitModel));
                    }

                    app.setAppSplitList(appSplits);
                }
                return app;
            }
        } catch (Exception e) {
            Log2.error(LogTag.APP_LIST, "error converting to AndroidApp", e);
        }

        return null;
    }

    public AppSplit toAppSplit(AppSplitModel appSplitModel) {
        // The first stored field, the split hash written by attachSplits, becomes the split's hash
        // again, so a split round-trips with its stored values.
        return new AppSplit(appSplitModel.splitId, appSplitModel.path, appSplitModel.size);
    }


    /**
     * Uses stored fields only, with no package lookup, so it works for apps that are gone. The
     * other fields are empty or zero, and certificates are null.
     */
    public AppRecord buildAppFromModel(AppMetaDataModel appMetaDataModel) {
        return new AppRecord(appMetaDataModel.name,
                appMetaDataModel.version,
                appMetaDataModel.appId,
                appMetaDataModel.packageName,
                new File(appMetaDataModel.path),
                "",
                0,
                0,
                null,
                0);
    }


    public AppRecord createAppRecord(ApplicationInfo appInfo) {
        // Installed-app mode: no archive file, and a null hash so the APK is hashed.
        return createAppRecordFromFile(appInfo, null, false);
    }

    public AppRecord createAppRecordFromFile(ApplicationInfo appInfo, File apk, boolean archiveFile) {
        return createAppRecordWithHash(appInfo, apk, archiveFile, null);
    }

    /**
     * Builds a record from either an installed app or an archive APK. A non-empty sha256 is used
     * as the app id as given; otherwise the file at publicSourceDir is hashed. Returns null when
     * no id can be had or anything throws.
     */
    public AppRecord createAppRecordWithHash(ApplicationInfo appInfo, File apk, boolean archiveFile, String sha256) {
        try {
            String packageName = appInfo.packageName;
            String appName;
            // Stays null for archive files, which get no installer lookup.
            String installerName = null;
            String versionName;

            if (archiveFile) {
                // Archive mode points both source fields of the caller's ApplicationInfo at the
                // file. A null apk makes requireNonNull throw, and the method returns null.
                appInfo.publicSourceDir = appInfo.sourceDir = Objects.requireNonNull(apk).getAbsolutePath();

                appName = packageInfoHelper.getApkLabel(appInfo.sourceDir);
                versionName = packageInfoHelper.getArchiveVersion(appInfo.sourceDir, appName);
            } else {
                appName = packageInfoHelper.getAppLabel(appInfo);
                installerName = packageInfoHelper.getInstallerName(packageName);
                versionName = packageInfoHelper.getVersion(packageName);
            }

            String appId = sha256;
            String filePath = appInfo.publicSourceDir;
            if (StringUtils.isNullOrEmpty(appId)) {
                // The path may first be swapped between -1.apk and -2.apk when the given file is
                // missing; see toggleApkVariantPath.
                appId = computeFileHash(toggleApkVariantPath(filePath));
            }

            if (StringUtils.isNullOrEmpty(appId)) {
                Log2.warning(LogTag.APP_LIST, "Cannot calculate sha for: " + packageName);
                return null;
            }

            List<CertDetails> fingerprints = getCertificates(appInfo, archiveFile);

            long installTime = packageInfoHelper.getFirstInstallTime(packageName);

            File apkLocation;
            // The path is kept only when isPathValid returns true. Otherwise the empty File
            // yields size 0.
            if (fileUtils.isPathValid(filePath)) { // file path is valid
                apkLocation = new File(filePath);
            } else {
                apkLocation = new File("");
                Log2.warning(LogTag.APP_LIST, "Illegal apk file path: " + filePath);
            }

            return new AppRecord(
                    appName,
                    versionName,
                    appId,
                    packageName,
                    apkLocation,
                    installerName,
                    installTime,
                    apkLocation.length(),
                    fingerprints,
                    appInfo.uid);
        } catch (Exception e) {
            // Any exception from the lookups or hashing lands here, and the method returns null.
            Log2.warning(LogTag.APP_LIST, "Error getting app", e);
        }
        return null;

    }

    /**
     * When isPathValid accepts the path but no file exists there, every "-1.apk" becomes
     * "-2.apk", or vice versa. Example: "/data/app/com.a-1.apk" becomes "/data/app/com.a-2.apk".
     * The swapped path is not checked for existence.
     */
    private String toggleApkVariantPath(final String filePath) {
        String result = filePath;

        if (fileUtils.isPathValid(result) && !new File(result).exists()) {
            // interchange input file for -1
            if (result.contains("-1.apk")) {
                result = filePath.replace("-1.apk", "-2.apk");
            } else if (result.contains("-2.apk")) {
                result = filePath.replace("-2.apk", "-1.apk");
            }
        }

        return result;
    }

    /**
     * Worker body: builds and stores one app, adds it to the shared list if it built, then counts
     * the latch down.
     */
    private void scanAppInto(ApplicationInfo appInfo, List appList, CountDownLatch countDownLatch) {
        AppRecord appRecord = buildAndStoreApp(appInfo);

        // LinkedList is not thread-safe, so all workers lock on the same list object before
        // adding.
        synchronized (appList) {
            if (appRecord != null) {
                appList.add(appRecord);
            }
        }
        countDownLatch.countDown();
    }

    /**
     * Waits at most two minutes; a timeout or an interrupt is only logged, and the caller goes on
     * with whatever has been collected.
     */
    private void awaitScanCompletion(CountDownLatch countDownLatch) {
        try {
            if (!countDownLatch.await(2, TimeUnit.MINUTES)) {
                Log2.error(LogTag.APP_LIST, "Got timeout processing non-system apps");
            }
        } catch (InterruptedException ex) {
            Log2.warning(LogTag.APP_LIST, "Executor service interrupted");
        }
    }

    /**
     * Deletes each named file from the config files directory; any exception ends the whole pass
     * and is logged with the migration number.
     */
    private void removeLegacyFiles(final int migrationNumber, String[] files) {
        try {
            File dir = persistenceManager.getFilesDirectory();

            for (String fileName : files) {
                File fileToDel = new File(dir, fileName);
                if (FileOps.delete(fileToDel)) {
                    Log2.info(LogTag.APP_LIST, "file removed: " + fileName);
                }
            }

        } catch (Exception e) {
            Log2.error(LogTag.APP_LIST, "Error in migration " + migrationNumber, e);
        }
    }

    /**
     * Builds one CertDetails per X.509 certificate and skips other certificate types. A
     * certificate whose fingerprint lookup throws is logged and skipped, and the rest are still
     * processed.
     */
    private List<CertDetails> getCertificates(final ApplicationInfo appInfo, boolean signatureFromArchive) {
        List<CertDetails> fingerprints = new ArrayList<>();
        List<Certificate> certificates = packageInfoHelper.getCertificates(appInfo, signatureFromArchive);

        if (!certificates.isEmpty()) {
            for (Certificate cert : certificates) {
                try {
                    // Computed before the type check, so a certificate that is then dropped is
                    // still fingerprinted.
                    String sha1 = packageInfoHelper.getCertificateFingerprint(cert, "SHA1");
                    if (cert instanceof X509Certificate) {
                        X509Certificate x509cert = (X509Certificate) cert;
                        String issuer = x509cert.getIssuerDN().toString();
                        String subject = x509cert.getSubjectDN().toString();
                        Date notBefore = x509cert.getNotBefore();
                        Date notAfter = x509cert.getNotAfter();
                        String serialNumber = x509cert.getSerialNumber().toString();
                        int version = x509cert.getVersion();
                        fingerprints.add(new CertDetails(sha1, issuer, subject, notBefore, notAfter, serialNumber, version));
                    }
                } catch (NoSuchAlgorithmException | CertificateEncodingException e) {
                    Log2.error(LogTag.APP_LIST, "could not obtain certificate fingerprint for app: " + appInfo.packageName, e);
                }
            }
        }

        return fingerprints;
    }

    private String computeFileHash(final String apkPath) {
        // Null unless isPathValid accepts the path.
        if (fileUtils.isPathValid(apkPath)) {
            File apkfile = new File(apkPath);
            // May still return null if hashing fails, which callers treat the same as having no
            // hash.
            return fileUtils.sha256File(apkfile);
        }

        return null;
    }

}
