/*
 * Drives the SDK lifecycle: create builds the dependency graph, stores the API key and a device
 * UUID, and publishes the singleton that getInstance returns. initialize then either waits for the
 * first device configuration (first run) or, on later runs, checks for a version change, runs
 * migrations and finishes setup at once. The shared initialized flag gates keep-alive scheduling,
 * the applying of settings changes and the state handed to the scanners. Device events and
 * configuration changes arrive through onEvent and onComponentsChanged, which complete first-run
 * setup, report the authorization result to the stored callback, or tear services down. Detection
 * settings are persisted and mapped onto receivers, listeners and scheduled jobs, and getRisks
 * filters stored threats against the detection types the configuration enables.
 */
package com.gallarix.sdk;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.WorkManager;

import com.gallarix.appscan.AppScanner;
import com.gallarix.appscan2.AppListProcessorManager;
import com.gallarix.logging.CallbackLogger;
import com.gallarix.core.common.utils.RootDetectionState;
import com.gallarix.core.daily_tasks.DailyTasksScheduler;
import com.gallarix.core.policy.OddApiClient;
import com.gallarix.core.policy.enums.ThreatType;
import com.gallarix.collections.CollectionUtils;
import com.gallarix.dataprotection.DataProtectionManager;
import com.gallarix.detection.DetectionTypesConfig;
import com.gallarix.deviceproperties.DevicePropertiesScheduler;
import com.gallarix.di.DelegatingSdkComponent;
import com.gallarix.di.SdkComponentImpl;
import com.gallarix.di2.AppModule;
import com.gallarix.di2.CoreComponentHolder;
import com.gallarix.di3.AppComponent;
import com.gallarix.di3.AppComponentImpl;
import com.gallarix.core.shared.model.BasicThreatModel;
import com.gallarix.core.shared.model.PropertyInfo;
import com.gallarix.events.DeviceEventListener;
import com.gallarix.events.DeviceEventSource;
import com.gallarix.keepalive.KeepAliveScheduler;
import com.gallarix.log.Log2;
import com.gallarix.log.LogTag;
import com.gallarix.logging.LogManager;
import com.gallarix.logging2.LogcatLogger;
import com.gallarix.network.NetworkChangeListener;
import com.gallarix.network2.MitmDetectorBase;
import com.gallarix.odd.OddSecrets;
import com.gallarix.odd.PolicyDownloadScheduler;
import com.gallarix.threatfactors.AppThreatFactorsUtils;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.rootdetection.RootDetectionManager;
import com.gallarix.root.SecurityChecker;
import com.gallarix.settings.SdkConfig;
import com.gallarix.sdk.actions.AppProtectAction;
import com.gallarix.sdk.callbacks.AppProtectBroadcastDispatcher;
import com.gallarix.sdk.callbacks.AppProtectFileScanCallback;
import com.gallarix.sdk.callbacks.AppProtectInitializationCallBack;
import com.gallarix.sdk.callbacks.AppProtectLoggerCallback;
import com.gallarix.sdk.callbacks.AppProtectScanCallback;
import com.gallarix.sdk.details.AppProtectFinding;
import com.gallarix.sdk.details.AppProtectRisk;
import com.gallarix.threats2.ThreatRepository;
import com.gallarix.util.MigrationRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Provider;

/**
 * App Protect interface with inner SDK flow.
 */
public final class AppProtectSdk implements AppProtectApi, DeviceEventListener {
    /**
     * Passed as the caller tag to scheduleOneTimeJob when a Wi-Fi connection starts a one-time app
     * list job.
     */
    private static final String TAG = "a";

    // SDK Singleton
    private static volatile AppProtectSdk instance = null;
    private final com.gallarix.di.AppComponent sdkComponent;
    /**
     * Set to true only at the end of completeInitialization and never reset by this class;
     * initialize, the settings setters, keep-alive scheduling and both scanners read it.
     */
    private final AtomicBoolean initialized;
    /**
     * The application context rather than the caller's context, so a passed Activity is not kept
     * alive by the singleton.
     */
    private final Context appContext;
    /**
     * Holds the first-run callback until fireAuthorizationCallback reports the outcome and clears
     * it; volatile so the write made in initialize is visible to whichever thread later fires it.
     */
    private volatile AppProtectInitializationCallBack initializationCallback;

    // SDK injected members
    @SuppressWarnings("NullableProblems")
    @Inject SecurityChecker securityChecker;
    @SuppressWarnings("NullableProblems")
    @Inject SdkConfig sdkConfig;
    @SuppressWarnings("NullableProblems")
    @Inject PolicyDownloadScheduler policyDownloadScheduler;
    @SuppressWarnings("NullableProblems")
    @Inject ThreatRepository threatRepository;
    @SuppressWarnings("NullableProblems") @Inject DevicePropertiesScheduler devicePropertiesScheduler;
    @SuppressWarnings("NullableProblems") @Inject RootDetectionManager rootDetectionManager;
    @SuppressWarnings("NullableProblems") @Inject OddApiClient oddApiClient;
    @SuppressWarnings("NullableProblems") @Inject OddSecrets oddSecrets;
    @SuppressWarnings("NullableProblems") @Inject AppProtectScanner appProtectScanner;
    @SuppressWarnings("NullableProblems") @Inject AppProtectFileScanner appProtectFileScanner;
    @SuppressWarnings("NullableProblems") @Inject MitmDetectorBase mitmDetectorBase;
    @SuppressWarnings("NullableProblems") @Inject AppListProcessorManager appListProcessorManager;
    @SuppressWarnings("NullableProblems") @Inject AppScanner appScanner;
    @SuppressWarnings("NullableProblems") @Inject DeviceEventSource deviceEventSource;
    @SuppressWarnings("NullableProblems") @Inject CallbackLogger callbackLogger;
    @SuppressWarnings("NullableProblems") @Inject LogcatLogger logcatLogger;
    @SuppressWarnings("NullableProblems") @Inject AppThreatFactorsUtils appThreatFactorsUtils;
    @SuppressWarnings("NullableProblems") @Inject DataProtectionManager dataProtectionManager;
    @SuppressWarnings("NullableProblems") @Inject KeepAliveScheduler keepAliveScheduler;
    @SuppressWarnings("NullableProblems") @Inject Provider<WorkManager> workManagerProvider;
    @SuppressWarnings("NullableProblems") @Inject MigrationRunner migrationRunner;
    @SuppressWarnings("NullableProblems") @Inject AppProtectBroadcastDispatcher broadcastDispatcher;
    /**
     * Same type as rootDetectionManager; this class uses this reference only for updateState,
     * while rootDetectionManager is used to schedule and stop detection.
     */
    @SuppressWarnings("NullableProblems") @Inject RootDetectionManager rootDetectionUpdater;
    /**
     * Used only by applyConfigurationChanges to schedule daily tasks with the received change set.
     */
    @Inject DailyTasksScheduler dailyTasksScheduler;
    /**
     * Registered or unregistered by startNetworkListener, stopServices and applyNetworksSettings
     * according to the network setting.
     */
    @Inject NetworkChangeListener networkChangeListener;

    /**
     * Precondition: apiKey must be non-empty; TextUtils.isEmpty rejects null and "" alike, and the
     * check runs before any component is built or published, so a bad key throws before the core
     * component is published.
     */
    private AppProtectSdk(@Nonnull Context appContext, @Nonnull String apiKey) {
        super();

        this.initialized = new AtomicBoolean(false);
        this.appContext = appContext.getApplicationContext();

        if (TextUtils.isEmpty(apiKey)) {
            throw new IllegalArgumentException("apiKey is empty");
        }

        // create the App component
        // Provide the SDK delegation as value to be injected down in the graph
        AppComponent appComponent = AppComponentImpl.builder()
            .appSubcomponent(new DelegatingSdkComponent(this))
            .appModule(new AppModule(this.appContext))
            .build();

        // The core component is published through the static holder before this instance is
        // injected, so it is in place by the time the injected members are first used.
        CoreComponentHolder.setCoreComponent(appComponent);

        // create the SDK component
        this.sdkComponent = SdkComponentImpl.builder()
            .coreComponent(appComponent)
            .build();

        // Fills every @Inject field; the later constructor steps depend on it, since
        // securityChecker, oddSecrets, sdkConfig and callbackLogger are null until this call.
        this.sdkComponent.injectSdk(this);

        // SDK component init
        initLoggers();
        // Loggers are added before the first log line so this and every later line also reaches
        // the callback logger.
        Log2.info(LogTag.SDK, "init starts: " + securityChecker.getUserAgent());

        this.oddSecrets.preload();

        // store API key from caller
        this.sdkConfig.setString(SdkConfig.SdkKey.API_KEY, apiKey);

        // Runs after the key is stored; it writes a UUID only when none is saved, so the device id
        // stays the same across launches and repeated create calls.
        ensureDeviceUuid();
    }

    private void initLoggers() {
        LogManager.addLoggers(this.callbackLogger);
    }

    /**
     * A null or empty stored value counts as missing and is replaced by a random UUID; an existing
     * value is kept unchanged.
     */
    private void ensureDeviceUuid() {
        String uuid = sdkConfig.getString(SdkConfig.SdkKey.DEVICE_UUID);

        if (TextUtils.isEmpty(uuid)) {
            Log2.info(LogTag.SDK, "generating new device UUID");

            uuid = UUID.randomUUID().toString();

            sdkConfig.setString(SdkConfig.SdkKey.DEVICE_UUID, uuid);
        }
    }

    /**
     * Returns null until create has run; each later create call replaces the instance returned
     * here.
     */
    public static AppProtectSdk getInstance() {
        return instance;
    }

    /**
     * Adds this as a device event listener only while not initialized; stopServices removes it
     * again when the device is removed.
     */
    private void registerListeners() {
        if (!isInitialized()) {
            deviceEventSource.addListener(this);

            Log2.info(LogTag.SDK, "added listeners");
        }
    }

    /**
     * Reads the persisted first-run flag, which onFirstConfiguration sets to false once the first
     * configuration has been applied.
     */
    private boolean isFirstRun() {
        return sdkConfig.getBoolean(ConfigPersistenceManager.BooleanConfigKey.FIRST_RUN);
    }

    private boolean isInitialized() {
        return initialized.get();
    }

    /**
     * Resets and then rebuilds the app threat factors; checkUpgrade runs this on its own thread
     * after a version change.
     */
    private void initThreatFactors() {
        appThreatFactorsUtils.reset();
        appThreatFactorsUtils.rebuild();
    }

    /**
     * Starts a one-time app list job only when the apps setting is not BACKGROUND_OFF and the
     * configuration enables app detection; for example BACKGROUND_SCHEDULED with apps enabled
     * schedules it, while apps disabled in the configuration never does.
     */
    private void onWifiConnected() {
        DetectionTypesConfig detectionTypesConfig = sdkConfig.getDetectionTypesConfig();
        if (getAppsDetectionSettings() != AppProtectDetectionSettings.BACKGROUND_OFF && detectionTypesConfig.isAppsEnabled()) {
            appListProcessorManager.scheduleOneTimeJob(TAG);
        }
    }

    /**
     * Stops services, then clears device-settings, rooted and remaining property threats, resets
     * root state to Normal and marks the cleared flags so the settings methods skip repeat removal
     * until detection is enabled again. Any exception is logged and swallowed, leaving the later
     * steps undone.
     */
    private void onDeviceRemoved() {
        Log2.warning(LogTag.SDK, "Device was removed and is no longer registered.");
        try {
            stopServices();

            threatRepository.removeDeviceSettingsPropertyThreats();
            sdkConfig.setBoolean(SdkConfig.ClearedFlagKey.MALICIOUS_DEVICE_SETTINGS_DATA_CLEARED, true);

            threatRepository.removeRootedPropertyThreats();
            sdkConfig.setBoolean(SdkConfig.ClearedFlagKey.MALICIOUS_NETWORK_DATA_CLEARED, true);

            rootDetectionUpdater.updateState(RootDetectionState.Normal);
            sdkConfig.setBoolean(SdkConfig.ClearedFlagKey.ROOTING_DATA_CLEARED, true);

            threatRepository.removePropertyThreats();

        } catch (Exception e) {
            Log2.error(LogTag.SDK, "Failed to stop all services", e);
        }
    }

    /**
     * Receivers and the network listener start first and initialized is set last, so isInitialized
     * reports true only after all four steps have finished; when called from initialize, an
     * exception leaves the flag false and is reported as failure.
     */
    private void completeInitialization() {
        oddApiClient.initYaraRulesAsync();
        dataProtectionManager.protectApplication();
        startAppReceivers();
        startNetworkListener();
        initialized.set(true);
    }

    /**
     * App receivers are registered only for BACKGROUND_ALL and BACKGROUND_EVENTS; any other value
     * only logs.
     */
    private void startAppReceivers() {
        AppProtectDetectionSettings settings = getAppsDetectionSettings();
        if (settings == AppProtectDetectionSettings.BACKGROUND_ALL || settings == AppProtectDetectionSettings.BACKGROUND_EVENTS) {
            appListProcessorManager.registerAppReceivers();
        } else {
            Log2.info(LogTag.SDK, "We will not registered app receiver since it is configured as :" + settings);
        }
    }

    /**
     * The network change listener is registered only for BACKGROUND_ALL and BACKGROUND_EVENTS; any
     * other value only logs.
     */
    private void startNetworkListener() {
        AppProtectDetectionSettings settings = getNetworksDetectionSettings();
        if (settings == AppProtectDetectionSettings.BACKGROUND_ALL || settings == AppProtectDetectionSettings.BACKGROUND_EVENTS) {
            networkChangeListener.register();
        } else {
            Log2.info(LogTag.SDK, "We will not network changes since it is configured as :" + settings);
        }
    }

    /**
     * The runner calls back with a step number, and cancelLegacyJobs decides from that number
     * which legacy jobs and files to remove.
     */
    private void runUpgradeMigration() {
        migrationRunner.runMigration((step) -> {
            cancelLegacyJobs(step);
        });
    }

    /**
     * Equivalent to scheduleKeepAliveIfReady(isInitialized()), so nothing is scheduled before
     * initialization completes.
     */
    private void refreshKeepAlive() {
        scheduleKeepAliveIfReady(this.isInitialized());
    }

    /**
     * The calls are attempted in order; the first exception skips the remaining ones and is only
     * logged. The null check guards the listener removal alone.
     */
    private void stopServices() {
        try {
            if (deviceEventSource != null) {
                deviceEventSource.removeListener(this);
            }
            networkChangeListener.unregister();
            mitmDetectorBase.onCleanup();
            appListProcessorManager.unregisterAppReceivers();
            appListProcessorManager.startAppListWorker();
            devicePropertiesScheduler.stopReporting();
            rootDetectionManager.stopDetection();

        } catch (Exception e) {
            Log2.error(LogTag.SDK, "Failed to stop all services", e);
        }
    }

    /**
     * @return true if it is upgrade flow
     */
    private boolean checkUpgrade() {
        String savedVersion = sdkConfig.getString(SdkConfig.SdkKey.LIBRARY_VERSION);
        String currentVersion = securityChecker.getVersion();

        // Any difference between stored and current version counts as an upgrade, in either
        // direction; a missing stored version also counts, because equals(null) is false. Example:
        // stored null, current version set, gives true.
        boolean isUpgrade = !currentVersion.equals(savedVersion);

        if (isUpgrade) {
            Log2.info(LogTag.SDK, String.format("SDK was upgraded from %s to %s",
                savedVersion, currentVersion));

            // Runs before the new version is stored, because it needs the old version code.
            fixCorruptionData(savedVersion);

            // Storing the current version makes the next launch see no upgrade; a one-time policy
            // download is then queued.
            sdkConfig.setString(SdkConfig.SdkKey.LIBRARY_VERSION, currentVersion);
            policyDownloadScheduler.scheduleOneTimeDownload();

            // Threat factors are rebuilt on a separate named thread, so initialize does not wait
            // and may complete before the rebuild ends.
            Thread thread = new Thread(this::initThreatFactors);
            thread.setName("SBM:worker-tf migration");
            thread.start();
        }

        return isUpgrade;
    }

    public com.gallarix.di.AppComponent getSdkComponent() {
        return this.sdkComponent;
    }

    @Override
    public void enableClipboardProtection(boolean enable) {
        dataProtectionManager.setClipboardProtectionEnabled(enable);
    }

    @Override
    public void enableScreenCaptureProtection(boolean enable) {
        dataProtectionManager.setScreenCaptureProtectionEnabled(enable);
    }

    /**
     * Reads the persisted value; onWifiConnected and startAppReceivers also rely on it to decide
     * whether app work runs.
     */
    @Override
    public AppProtectDetectionSettings getAppsDetectionSettings() {
        return sdkConfig.getSetting(SdkConfig.SettingKey.APPS_DETECTION_SETTINGS);
    }

    @Override
    public AppProtectDetectionSettings getDeviceDetectionSettings() {
        return sdkConfig.getSetting(SdkConfig.SettingKey.DEVICE_DETECTION_SETTINGS);
    }

    @Override
    @Nonnull
    public String getDeviceId() {
        // Only null maps to N/A; an empty stored string would be returned as is, though
        // ensureDeviceUuid replaces empty values at construction.
        String uuid = sdkConfig.getString(SdkConfig.SdkKey.DEVICE_UUID);
        return uuid != null ? uuid : "N/A";
    }

    @Override
    public AppProtectDetectionSettings getNetworksDetectionSettings() {
        return sdkConfig.getSetting(SdkConfig.SettingKey.NETWORK_DETECTION_SETTINGS);
    }

    /**
     * Collects the action of every finding in every risk from getRisks, so it also refreshes
     * keep-alive and may start background threat removal; the HashSet drops duplicates, e.g. two
     * findings with the same action give one entry.
     */
    @Override
    @Nonnull
    @SuppressWarnings("deprecation")
    public Set<AppProtectAction> getRequiredActions() {
        // reconstruct the actions from risks
        Set<AppProtectAction> actions = new HashSet<>();

        for (AppProtectRisk currRisk : getRisks()) {
            for (AppProtectFinding currFinding : currRisk.findings) {
                actions.add(currFinding.action);
            }
        }

        return actions;
    }

    @Override
    @Nonnull
    public List<AppProtectRisk> getRisks() {
        // refresh keep alive scheduler..
        refreshKeepAlive();

        List<AppProtectRisk> risks = new ArrayList<>();

        ArrayList<BasicThreatModel> threats = threatRepository.getActiveThreats(true);

        // Threats of detection types the configuration disables are dropped here and deleted from
        // storage in the background.
        List<BasicThreatModel> filteredThreats = filterThreats(threats);

        for (BasicThreatModel currThreat : filteredThreats) {
            // Threats without details are left out of the result but remain in the repository.
            if (currThreat.getDetails() != null) {
                risks.add(new AppProtectRisk(currThreat));
            }
        }

        Log2.info(LogTag.SDK, "Get risks: " + risks);

        return risks;
    }

    @Override
    public String getVersion() {
        return this.securityChecker.getVersion();
    }

    /**
     * Returns at once with success if already initialized. On first run the callback is stored and
     * answered later by fireAuthorizationCallback when configuration arrives or fails; otherwise
     * setup completes synchronously and the callback is answered before returning. Any exception
     * is caught, logged and reported as failure; a null callback is allowed throughout.
     */
    @Override
    public void initialize(AppProtectInitializationCallBack wrappedCallback) {
        if (isInitialized()) {
            Log2.info(LogTag.SDK, "App protect is already initialized");
            if (wrappedCallback != null) {
                wrappedCallback.onInitializationCompleted(true, null);
            }
            return;
        }

        Log2.info(LogTag.SDK, "initialize starts");

        try {
            registerListeners();

            if (isFirstRun()) {
                Log2.info(LogTag.SDK, "on first run");

                // because this is async, save the callback on instance, will get nullified when used
                this.initializationCallback = wrappedCallback;

                // initial call
                policyDownloadScheduler.scheduleOneTimeDownload();

            } else {
                Log2.info(LogTag.SDK, "SBM was started and registered");

                // Migration runs before completeInitialization, so legacy job cancellation and
                // file removal happen before initialized turns true.
                if (checkUpgrade()) {
                    Log2.info(LogTag.SDK, "upgradeFlow");

                    runUpgradeMigration();
                }

                // on regular flow, execute the actions immediately
                completeInitialization();

                if (wrappedCallback != null) {
                    wrappedCallback.onInitializationCompleted(true, null);
                }
            }
        } catch (Exception e) {
            // The message carries the exception's toString, its class name and message.
            String failureMsg = "Failed to initialize App Protect, " + e;
            Log2.error(LogTag.SDK, failureMsg);

            if (wrappedCallback != null) {
                wrappedCallback.onInitializationCompleted(false, failureMsg);
            }
        }
    }

    @Override
    public boolean isFirstScanCompleted() {
        return sdkConfig.getBoolean(ConfigPersistenceManager.BooleanConfigKey.FIRST_SCAN_COMPLETED);
    }

    /**
     * The initialized state is passed to the scanner rather than checked here, so the scanner
     * decides how to treat calls made before initialize; keep-alive is refreshed only once
     * initialized.
     */
    @Override
    public void scan(AppProtectScanCallback callback, int maxExecutionTimeMs, TimeUnit timeUnit, AppProtectDetectionType... requestedDetectionTypes) {
        appProtectScanner.scan(callback, maxExecutionTimeMs, timeUnit, isInitialized(), requestedDetectionTypes);

        // refresh keep alive scheduler..
        scheduleKeepAliveIfReady(this.isInitialized());
    }

    @Override
    public void scanFile(AppProtectFileScanCallback callback, String filePath) {
        // As with scan, the file scanner receives the current initialized state and handles
        // uninitialized calls itself.
        appProtectFileScanner.scanFile(appContext, callback, isInitialized(), filePath);
        //refresh keep alive scheduler if allowed
        refreshKeepAlive();
    }

    /**
     * The value is persisted even before initialization, when startAppReceivers in
     * completeInitialization picks it up; once initialized it is applied at once with an empty
     * change set.
     */
    @Override
    public void setAppsDetectionSettings(AppProtectDetectionSettings detectionSettings) {
        Log2.info(LogTag.SDK, "setAppsDetectionSettings: " + detectionSettings);
        sdkConfig.setSetting(SdkConfig.SettingKey.APPS_DETECTION_SETTINGS, detectionSettings);
        if (isInitialized()) {
            DetectionTypesConfig detectionTypesConfig = sdkConfig.getDetectionTypesConfig();
            applyAppsSettings(detectionSettings, detectionTypesConfig, new HashSet<>());
        } else {
            Log2.warning(LogTag.SDK, "SBMClient is not ready yet. Please call initialize method");
        }
    }

    /**
     * Always persisted; before initialization it is only stored, since completeInitialization does
     * not apply device settings itself.
     */
    @Override
    public void setDeviceDetectionSettings(AppProtectDetectionSettings settings) {
        Log2.info(LogTag.SDK, "setDeviceDetectionSettings: " + settings);
        sdkConfig.setSetting(SdkConfig.SettingKey.DEVICE_DETECTION_SETTINGS, settings);
        if (isInitialized()) {
            DetectionTypesConfig detectionTypesConfig = sdkConfig.getDetectionTypesConfig();
            applyDeviceSettings(settings, detectionTypesConfig, new HashSet<String>());
        } else {
            Log2.warning(LogTag.SDK, "SBMClient is not ready yet. Please call initialize method");
        }
    }

    @Override
    public void setLoggerCallback(AppProtectLoggerCallback loggerCallback) {
        this.callbackLogger.setCallback(loggerCallback);
    }

    /**
     * Always persisted; before initialization it takes effect through startNetworkListener when
     * initialization completes.
     */
    @Override
    public void setNetworksDetectionSettings(AppProtectDetectionSettings settings) {
        Log2.info(LogTag.SDK, "setNetworksDetectionSettings: " + settings);
        sdkConfig.setSetting(SdkConfig.SettingKey.NETWORK_DETECTION_SETTINGS, settings);
        if (isInitialized()) {
            DetectionTypesConfig detectionTypesConfig = sdkConfig.getDetectionTypesConfig();
            applyNetworksSettings(settings, detectionTypesConfig, new HashSet<>());
        } else {
            Log2.warning(LogTag.SDK, "SBMClient is not ready yet. Please call initialize method");
        }
    }


    // should be called by app manually
    public static AppProtectSdk create(@Nonnull Context appContext, @Nonnull String apiKey){
        // Each call builds a new graph and replaces the singleton; writing the volatile field
        // makes the new instance visible to other threads through getInstance.
        instance = new AppProtectSdk(appContext, apiKey);
        return instance;
    }

    // =====================================================================================================================================

    private boolean isRootedPropertyThreat(boolean rootedEnabled, BasicThreatModel threat, ThreatType type) {
        // Matches only when root detection is disabled; thanks to short-circuiting the
        // PropertyInfo cast runs only after the type is confirmed as PROPERTY, so it relies on
        // every PROPERTY threat being a PropertyInfo.
        return !rootedEnabled
                && type.equals(ThreatType.PROPERTY)
                && this.securityChecker.isRootedProperty(((PropertyInfo) threat).getKey());
    }

    /**
     * Maps each outcome to a status: UNAUTHORIZED before initialization, NOT_SUPPORTED when
     * clipboard protection is off, FAILURE if protectDialog throws, otherwise SUCCESS.
     */
    @NonNull
    @Override
    public AppProtectScanResult.Status enableClipboardProtection(Dialog dialog) {
        if (!isInitialized()) {
            Log2.info(LogTag.SDK, "Not adding clipboard protection to dialog, SDK is not initialized yet");
            return AppProtectScanResult.Status.UNAUTHORIZED;
        }

        if (!dataProtectionManager.isClipboardProtectionEnabled()) {
            Log2.info(LogTag.SDK, "Not adding clipboard protection to dialog, clipboard protection is disabled by policy");
            return AppProtectScanResult.Status.NOT_SUPPORTED;
        }

        Log2.info(LogTag.SDK, "Adding clipboard protection to all views in dialog");
        try {
            dataProtectionManager.protectDialog(dialog);
        } catch (Exception e) {
            Log2.error(LogTag.SDK, "Failed to add clipboard protection", e);
            return AppProtectScanResult.Status.FAILURE;
        }

        return AppProtectScanResult.Status.SUCCESS;
    }


    /**
     * With network detection enabled: SCHEDULED unregisters the listener and invalidates
     * detection, EVENTS registers it and cleans up, ALL registers it and invalidates, NO_SCANS
     * unregisters and cleans up. OFF or disabled detection stops both.
     */
    private void applyNetworksSettings(AppProtectDetectionSettings networkSettings, DetectionTypesConfig config, Set<String> changes) {
        boolean enabled = config.isNetworkEnabled();
        // Re-arming the cleared flag while enabled lets the next disable remove stored property
        // threats once.
        if (enabled) {
            this.sdkConfig.setBoolean(SdkConfig.ClearedFlagKey.MALICIOUS_NETWORK_DATA_CLEARED, false);
        }

        if (networkSettings != AppProtectDetectionSettings.BACKGROUND_OFF && enabled) {
            if (networkSettings == AppProtectDetectionSettings.BACKGROUND_SCHEDULED) {
                networkChangeListener.unregister();
                mitmDetectorBase.invalidateDetection("BACKGROUND_SCHEDULED", changes);
            } else if (networkSettings == AppProtectDetectionSettings.BACKGROUND_EVENTS) {
                networkChangeListener.register();
                mitmDetectorBase.onCleanup();
            } else if (networkSettings == AppProtectDetectionSettings.BACKGROUND_ALL) {
                networkChangeListener.register();
                mitmDetectorBase.invalidateDetection("BACKGROUND_ALL", changes);
            } else if (networkSettings == AppProtectDetectionSettings.BACKGROUND_NO_SCANS) {
                networkChangeListener.unregister();
                mitmDetectorBase.onCleanup();
            }
        } else {
            networkChangeListener.unregister();
            mitmDetectorBase.onCleanup();

            // Removal happens only when detection is disabled in the configuration, not merely set
            // to OFF, and once until re-enabled: disabled with the flag false removes and sets
            // true, and a second call skips.
            if (!enabled && !sdkConfig.getBoolean(SdkConfig.ClearedFlagKey.MALICIOUS_NETWORK_DATA_CLEARED)) {
                threatRepository.removePropertyThreats();
                this.sdkConfig.setBoolean(SdkConfig.ClearedFlagKey.MALICIOUS_NETWORK_DATA_CLEARED, true);
            }
        }
    }

    @Override
    public void scan(AppProtectScanCallback callback) {
        // Delegates with -1, a null unit and every detection type; how -1 is treated is up to the
        // scanner.
        scan(callback, -1, null, AppProtectDetectionType.values());
    }

    /**
     * Schedules keep-alive only when given true; callers pass isInitialized().
     */
    private void scheduleKeepAliveIfReady(boolean initialized) {
        if (initialized) {
            keepAliveScheduler.scheduleKeepAlive();
        }
    }

    /**
     * When all four types are enabled the same list object is returned unfiltered. Otherwise a
     * threat is dropped if any rule matches: APPLICATION with apps off, a special-key PROPERTY
     * with network off, a rooted-key PROPERTY with root off, or another PROPERTY with properties
     * off. Example: with only network off, a special-key PROPERTY is dropped and the rest kept.
     */
    private ArrayList<BasicThreatModel> filterThreats(ArrayList<BasicThreatModel> original) {
        ArrayList<BasicThreatModel> validThreats = new ArrayList<>();
        ArrayList<BasicThreatModel> notValidThreats = new ArrayList<>();

        boolean rootedEnabled, propertyEnabled, appEnabled, networkEnabled;
        DetectionTypesConfig config = sdkConfig.getDetectionTypesConfig();
        appEnabled =  config.isAppsEnabled();
        networkEnabled = config.isNetworkEnabled();
        propertyEnabled = config.isPropertiesEnabled();
        rootedEnabled = config.isRootEnabled();

        // No filtering?
        if (appEnabled && networkEnabled && propertyEnabled && rootedEnabled) {
            return original;
        }

        for (BasicThreatModel currThreat : original) {
            ThreatType type = currThreat.getThreatType();
            boolean rootedPropertyThreat = isRootedPropertyThreat(rootedEnabled, currThreat, type);
                boolean shouldBeRemoved = isAppThreatDisabled(appEnabled, type)
                        || isSpecialPropertyThreat(networkEnabled, currThreat, type)
                        || rootedPropertyThreat
                        || isUnverifiedProperty(propertyEnabled, currThreat, type);

            if (!shouldBeRemoved) {
                validThreats.add(currThreat);
            } else {
                notValidThreats.add(currThreat);
                // Dropping a rooted-property threat also resets root state to Normal, once for
                // each such threat dropped.
                if (rootedPropertyThreat) {
                    rootDetectionUpdater.updateState(RootDetectionState.Normal);
                }
            }
        }

        // Dropped threats are deleted on a new thread, so getRisks returns before deletion ends; a
        // quick second call may read them again, and they are filtered out once more.
        if (CollectionUtils.isNotEmpty(notValidThreats)) {
            new Thread(() -> removeThreats(notValidThreats)).start();
        }

        return validThreats;
    }

    private void removeThreats(ArrayList<BasicThreatModel> notValidThreats) {
        threatRepository.removeThreats(notValidThreats);
    }

    /**
     * Matches PROPERTY threats whose key is neither special nor rooted; those two kinds of key are
     * left to the network and root rules.
     */
    private boolean isUnverifiedProperty(boolean propertyEnabled, BasicThreatModel currThreat, ThreatType type) {
        return !propertyEnabled
                && type.equals(ThreatType.PROPERTY)
                && !this.securityChecker.isSpecialProperty(((PropertyInfo) currThreat).getKey())
                && !this.securityChecker.isRootedProperty(((PropertyInfo) currThreat).getKey());
    }

    private boolean isAppThreatDisabled(boolean appEnabled, ThreatType type) {
        return !appEnabled && type.equals(ThreatType.APPLICATION);
    }


    /**
     * Lower step numbers run more groups: step 0 cancels both job-tag groups and removes both
     * legacy file sets; step 5 only removes the two file sets; step 8 only runs
     * removeLegacyFilesV9; 9 or more does nothing.
     */
    private void cancelLegacyJobs(int stepNumber) {
        if (stepNumber < 1) {
            cancelJobs("CONNECTIVITY_JOB",
                    "CONNECTIVITY_CHANGE_JOB", "DEVICE_PROPERTIES_JOB",
                    "ROOT_DETECTION_JOB", "POLICY_DOWNLOAD_JOB", "FAST_ANALYSIS_JOB",
                    "APP_LIST_PROCESSOR_JOB", "EVENT_MSG_QUEUE_JOB", "ODD_DOWNLOAD_JOB",
                    "DEVICE_MSG_QUEUE_JOB", "RETRY_MSG_QUEUE_JOB");
        }

        if (stepNumber < 2) {
            cancelJobs("DEVICE_CONFIGURATION_JOB", "DATA_CLEAR_JOB",
                    "SDK_KEEP_ALIVE_JOB", "LOAD_DEX_JOB", "SCHEDULE_JOB_JOB");
        }

        if (stepNumber < 8) {
            appScanner.removeLegacyFullScanFiles();
        }

        if (stepNumber < 9) {
            appScanner.removeLegacyFilesV9();
        }

    }

    private void cancelJobs(String ... keys) {
        for (String tag : keys) {
            // Fetches WorkManager from the provider for each tag and cancels all work with that
            // tag; a tag with no work is left as is.
            workManagerProvider.get().cancelAllWorkByTag(tag);
        }
    }

    /**
     * Like isRootedPropertyThreat, reads the key through a PropertyInfo cast only after the type
     * has been checked.
     */
    private boolean isSpecialPropertyThreat(boolean networkEnabled, BasicThreatModel currThreat, ThreatType type) {
        return !networkEnabled
                && type.equals(ThreatType.PROPERTY)
                && this.securityChecker.isSpecialProperty(((PropertyInfo) currThreat).getKey());
    }

    /**
     * A -1 from parseVersionCode means no code could be read, and nothing is done. Stored codes
     * below the threshold get their detection types validated; codes at or above it are left
     * alone.
     */
    private void fixCorruptionData(String savedVersion) {
        int savedVersionCode = securityChecker.parseVersionCode(savedVersion);
        if (savedVersionCode == -1) {
            //version code not found
            return;
        }

        if (savedVersionCode < 300603574) {
            Log2.info(LogTag.SDK, "Start fix corruption detection data (sdk version is in the bug version range)");
            sdkConfig.validateDetectionTypes();
        }
    }

    /**
     * Runs while FIRST_RUN is still true: it completes initialization and applies changes, and
     * only then clears the flag and records the version so the next launch's checkUpgrade sees no
     * upgrade. If an earlier step throws, the flag stays set and the next launch takes the
     * first-run path again.
     */
    private void onFirstConfiguration(Set<String > changes) {
        Log2.info(LogTag.SDK, "got device configuration for the first time");
        // after success of first configuration download, call complete init flow ..
        completeInitialization();

        applyConfigurationChanges(changes);

        // flip the first run time flag
        sdkConfig.setBoolean(ConfigPersistenceManager.BooleanConfigKey.FIRST_RUN, false);

        // also mark the current SDK version
        sdkConfig.setString(SdkConfig.SdkKey.LIBRARY_VERSION, securityChecker.getVersion());
    }

    /**
     * Handles properties and root separately: a disabled type stops its work and, once until
     * re-enabled, deletes its stored threats, with root also reset to Normal. Enabled types are
     * then scheduled with the change set, unless the setting is BACKGROUND_OFF, which stops both.
     */
    private void applyDeviceSettings(AppProtectDetectionSettings detectionSettings, DetectionTypesConfig config, Set<String> changes) {
        boolean propertiesEnabled = config.isPropertiesEnabled();
        boolean rootedEnabled = config.isRootEnabled();

        if (propertiesEnabled) {
            this.sdkConfig.setBoolean(SdkConfig.ClearedFlagKey.MALICIOUS_DEVICE_SETTINGS_DATA_CLEARED, false);
        } else {
            devicePropertiesScheduler.stopReporting();

            if (!sdkConfig.getBoolean(SdkConfig.ClearedFlagKey.MALICIOUS_DEVICE_SETTINGS_DATA_CLEARED)) {
                threatRepository.removeDeviceSettingsPropertyThreats();
                this.sdkConfig.setBoolean(SdkConfig.ClearedFlagKey.MALICIOUS_DEVICE_SETTINGS_DATA_CLEARED, true);
            }
        }

        if (rootedEnabled) {
            this.sdkConfig.setBoolean(SdkConfig.ClearedFlagKey.ROOTING_DATA_CLEARED, false);
        } else {
            rootDetectionManager.stopDetection();

            if (!sdkConfig.getBoolean(SdkConfig.ClearedFlagKey.ROOTING_DATA_CLEARED)) {
                threatRepository.removeRootedPropertyThreats();
                rootDetectionUpdater.updateState(RootDetectionState.Normal);
                this.sdkConfig.setBoolean(SdkConfig.ClearedFlagKey.ROOTING_DATA_CLEARED, true);
            }
        }

        if (detectionSettings == AppProtectDetectionSettings.BACKGROUND_OFF) {
            devicePropertiesScheduler.stopReporting();
            rootDetectionManager.stopDetection();
        } else {
            if (propertiesEnabled) {
                devicePropertiesScheduler.scheduleReporting(changes);
            }

            if (rootedEnabled) {
                rootDetectionManager.scheduleDetection(changes);
            }
        }
    }

    /**
     * The stored callback is invoked at most once and then cleared, while the broadcast goes out
     * on every call; a failure with a null reason does nothing at all.
     */
    private void fireAuthorizationCallback(boolean authorized, String reason) {
        Log2.info(LogTag.SDK, "fireAuthorizationCallback: " + authorized);

        if (authorized) {
            if (initializationCallback != null) {
               initializationCallback.onInitializationCompleted(true, null);
               initializationCallback = null;
            }
            broadcastDispatcher.broadcastAuthorizationSuccess();
        } else {
            if (reason != null) {
                if (initializationCallback != null) {
                    initializationCallback.onInitializationCompleted(false, reason);
                    initializationCallback = null;
                }
                broadcastDispatcher.broadcastAuthorizationFailure(reason);
            }
        }
    }

    /**
     * On first run the success flag is not consulted: the first configuration is applied and
     * success reported. Later runs apply changes only when success is true.
     */
    @Override
    public void onComponentsChanged(boolean success, Set<String> changes) {
        Log2.info(LogTag.SDK, "onDeviceConfigurationReceived");
        if (isFirstRun()) {
            onFirstConfiguration(changes);
            fireAuthorizationCallback(true, null);
        } else {
            if (success) {
                applyConfigurationChanges(changes);
            }
        }
    }

    /**
     * Passes the same change set to the policy download and daily task schedulers.
     */
    private void applyConfigurationChanges(Set<String> changes) {
        policyDownloadScheduler.schedulePeriodicDownload(changes);
        dailyTasksScheduler.scheduleDailyTasks(changes);
    }

    /**
     * A configuration failure only matters on first run, where app receivers are unregistered and
     * failure is reported; AUTHORIZATION_FAILED is reported in any run state, and other events are
     * ignored.
     */
    @Override
    public void onEvent(DeviceEventSource.Event event) {
        Log2.info(LogTag.SDK, "Got event: " + event);
        switch (event) {
            case DEVICE_CONFIGURATION_FAILED:
                if (isFirstRun()) {
                    appListProcessorManager.unregisterAppReceivers();
                    fireAuthorizationCallback(false, "Failed to get device configuration");
                }
                break;
            case DEVICE_REMOVED:
                onDeviceRemoved();
                break;
            case AUTHORIZATION_FAILED:
                fireAuthorizationCallback(false, "Invalid API key");
                break;
            case CONNECTED_TO_WIFI:
                onWifiConnected();
                break;
            default:
                break;
        }
    }

    /**
     * With apps enabled: SCHEDULED unregisters receivers and schedules the periodic job, EVENTS
     * registers receivers and starts the list worker, ALL registers receivers and schedules the
     * job, and any other non-OFF value changes nothing. OFF or disabled unregisters receivers and
     * starts the worker.
     */
    private void applyAppsSettings(AppProtectDetectionSettings appsSettings, DetectionTypesConfig config, Set<String> changes) {
        boolean enabled = config.isAppsEnabled();
        if (enabled) {
            this.sdkConfig.setBoolean(SdkConfig.ClearedFlagKey.MALICIOUS_APPS_DATA_CLEARED, false);
        }

        if (appsSettings != AppProtectDetectionSettings.BACKGROUND_OFF && enabled) {
            if (appsSettings == AppProtectDetectionSettings.BACKGROUND_SCHEDULED) {
                appListProcessorManager.unregisterAppReceivers();
                appListProcessorManager.schedulePeriodicJob(changes);
            } else if (appsSettings == AppProtectDetectionSettings.BACKGROUND_EVENTS) {
                appListProcessorManager.registerAppReceivers();
                appListProcessorManager.startAppListWorker();
            } else if (appsSettings == AppProtectDetectionSettings.BACKGROUND_ALL) {
                appListProcessorManager.registerAppReceivers();
                appListProcessorManager.schedulePeriodicJob(changes);
            }
        } else {
            appListProcessorManager.unregisterAppReceivers();
            appListProcessorManager.startAppListWorker();

            // Application threats are deleted once per disable, guarded by the cleared flag that
            // is reset whenever apps are enabled.
            if (!enabled && !sdkConfig.getBoolean(SdkConfig.ClearedFlagKey.MALICIOUS_APPS_DATA_CLEARED)) {
                threatRepository.removeThreatsByType(ThreatType.APPLICATION);
                this.sdkConfig.setBoolean(SdkConfig.ClearedFlagKey.MALICIOUS_APPS_DATA_CLEARED, true);
            }
        }
    }

    @Override
    public void setForegroundServiceRunning(boolean isRunning) {
    }
}
