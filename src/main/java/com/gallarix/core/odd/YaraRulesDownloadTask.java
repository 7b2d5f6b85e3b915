/*
 * Daily job that syncs YARA rule files from an ODD bucket into local storage and loads them. For
 * each rule type in use, it compares the bucket's last-modified value with the one recorded in
 * config. When the remote value is newer or nothing is recorded, it downloads the file, writes it
 * and asks the API client to load it. If any load fails, every file replaced during the run is
 * written back and reloaded, and the job stops without saving timestamps. Otherwise the updated
 * timestamp map is saved and the app threat factors reload their YARA rules.
 */
package com.gallarix.core.odd;

import com.velrino.odd.YaraRuleType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallarix.core.daily_tasks.DailyTask;
import com.gallarix.core.policy.OddApiClient;
import com.gallarix.events.DeviceEventSource;
import com.gallarix.log.Log2;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.threatfactors.AppThreatFactorsUtils;
import com.gallarix.text.StringUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

public class YaraRulesDownloadTask implements DailyTask {
    private final OddApiClient oddApi;
    private final ConfigPersistenceManager persistenceManager;
    /**
     * A Provider, so AppThreatFactorsUtils is only obtained when at least one file was actually
     * loaded.
     */
    private final Provider<AppThreatFactorsUtils> appThreatFactorsUtilsProvider;
    private final DeviceEventSource localServerService;

    @Inject
    YaraRulesDownloadTask(final OddApiClient oddApi, final ConfigPersistenceManager persistenceManager,
                          final Provider<AppThreatFactorsUtils> appThreatFactorsUtilsProvider,
                          final DeviceEventSource localServerService) {
        this.oddApi = oddApi;
        this.persistenceManager = persistenceManager;
        this.appThreatFactorsUtilsProvider = appThreatFactorsUtilsProvider;
        this.localServerService = localServerService;
    }

    private void downloadYaraRules() throws Exception {
        // Keeps the previous bytes of every file replaced in this run, so a later failure rolls
        // back all of them, not just the failing one.
        Map<YaraRuleType, byte[]> oldFiles = new HashMap<>();
        // Maps filename to its last-modified value as of the last successful run; it is empty on
        // the first run or when the stored value cannot be parsed.
        Map<String, Long> existingFilesLastModified = loadLastModifiedMap();

        boolean isYaraDownloaded = false;
        OddApiClient.OddBucket oddBucket = getOddBucket();
        Map<String, Long> newFilesLastModified = oddApi.listOddFiles(oddBucket);

        Log2.info("Downloading yara rules from bucket: " + oddBucket);

        Log2.info("Existing yara files last updated: " + existingFilesLastModified);
        Log2.info("New yara files last updated: " + newFilesLastModified);

        for (YaraRuleType ruleType : YaraRuleType.values()) {
            String yaraFile = ruleType.getFilename();

            if (!ruleType.isInUse()) {
                Log2.info("Yara file " + yaraFile + " not in use, skipping");
            } else {

                // A rule file missing from the bucket is skipped with a warning and is not treated
                // as a failure.
                Long newLastModifiedDate = newFilesLastModified.get(yaraFile);
                if (newLastModifiedDate == null) {
                    Log2.warning("Yara file " + yaraFile + " is missing in bucket " + oddBucket + ", skipping");
                    continue;
                }

                Long existingLastModifiedDate = existingFilesLastModified.get(yaraFile);

                // For example, a stored value of 100 with a remote value of 120 triggers a
                // download, while a remote value of 100 is skipped.
                if (existingLastModifiedDate == null || (existingLastModifiedDate < newLastModifiedDate)) {
                    Log2.info("Processing file: " + yaraFile);
                    byte[] yaraBytes = oddApi.fetchOddFile(oddBucket, yaraFile);

                    // The old bytes are captured before the delete, since they are the only copy
                    // left for a restore.
                    if (persistenceManager.isFileExists(yaraFile)) {
                        oldFiles.put(ruleType, persistenceManager.readFileBytes(yaraFile));
                        persistenceManager.deleteFile(yaraFile);
                    }

                    persistenceManager.writeFileBytes(yaraFile, yaraBytes);

                    // The return skips saving the map, so the next run sees the old timestamps and
                    // retries the same files.
                    if (!oddApi.updateYaraRule(ruleType)) {
                        // stop all downloads and restore old yara rules
                        restoreOldFiles(oldFiles);

                        localServerService.reportEvent("YARA_LOADING", yaraFile + " failed");
                        return;
                    }

                    // This is updated only in memory and persisted after the loop completes.
                    existingFilesLastModified.put(yaraFile, newLastModifiedDate);
                    isYaraDownloaded = true;

                    localServerService.reportEvent("YARA_LOADING", yaraFile + " success");
                } else {
                    Log2.info("Yara file exists and up to date: " + yaraFile + ", skipping");
                }
            }
        }

        // Nothing is saved or reloaded when every file was skipped.
        if (isYaraDownloaded) {
            saveLastModifiedMap(existingFilesLastModified);
            AppThreatFactorsUtils appThreatFactorsUtils = appThreatFactorsUtilsProvider.get();
            appThreatFactorsUtils.reloadYaraRules();
        }

        Log2.info("Finished downloading ODD yara files");
    }


    /**
     * Falls back to PROD when the configured bucket name cannot be read or parsed.
     */
    private OddApiClient.OddBucket getOddBucket() {
        try {
            String oddBucket = persistenceManager.getString(
                    ConfigPersistenceManager.StringConfigKey.AWS_ODD_BUCKET_NAME);
            return OddApiClient.OddBucket.parseDeviceConfiguration(oddBucket);
        } catch (Exception e) {
            Log2.info("Error parsing odd bucket", e);
            return OddApiClient.OddBucket.PROD;
        }
    }

    private Map<String, Long> loadLastModifiedMap() {
        Map<String, Long> ret = new HashMap<>();

        try {
            String oddFilesMapString = persistenceManager.getString(
                    ConfigPersistenceManager.StringConfigKey.YARA_FILES_LAST_MODIFIED_MAP);

            // An empty or missing stored string leaves the empty map, so every file in use counts
            // as new.
            if (StringUtils.isNotEmpty(oddFilesMapString)) {
                Type oddFilesMapType = new TypeToken<Map<String, Long>>() {
                }.getType();

                ret = new Gson().fromJson(oddFilesMapString, oddFilesMapType);
            }
        } catch (Exception e) {
            Log2.info("Error loading files map", e);
        }

        return ret;
    }

    /**
     * Returns true whenever downloadYaraRules returns, including after a failed load and restore;
     * only thrown exceptions reach the caller.
     */
    @Override
    public boolean doTask() throws Throwable {
        Log2.info("Starting Yara rules download chore");
        downloadYaraRules();
        Log2.info("Ending Yara rules download chore");
        return true;
    }

    /**
     * Save errors are only logged; the old map then stays in config, so the next run downloads
     * those files again.
     */
    private void saveLastModifiedMap(Map<String, Long> oddFilesMap) {
        try {
            Type oddFilesMapType = new TypeToken<Map<String, Long>>() {
            }.getType();
            String oddFilesMapString = new Gson().toJson(oddFilesMap, oddFilesMapType);

            persistenceManager.setString(
                    ConfigPersistenceManager.StringConfigKey.YARA_FILES_LAST_MODIFIED_MAP,
                    oddFilesMapString
            );
        } catch (Exception e) {
            Log2.info("Error saving files map", e);
        }
    }

    /**
     * Each saved file is rewritten and reloaded in turn; a failed reload here is only logged and
     * does not stop the loop.
     */
    private void restoreOldFiles(Map<YaraRuleType, byte[]> oldFiles) throws IOException {
        // restore old files
        for (Map.Entry<YaraRuleType, byte[]> entry : oldFiles.entrySet()) {
            YaraRuleType ruleType = entry.getKey();
            String yaraFile = ruleType.getFilename();
            byte[] yaraFileBytes = entry.getValue();

            persistenceManager.deleteFile(yaraFile);
            persistenceManager.writeFileBytes(yaraFile, yaraFileBytes);
            boolean restored = oddApi.updateYaraRule(ruleType);

            Log2.error("After failure, " +
                    "file " + ruleType + " restored " +
                    "[restoreSuccess=" + restored + "]");
        }
        Log2.error("Error in downloading files, old files restored: " + oldFiles.keySet());
    }
}
