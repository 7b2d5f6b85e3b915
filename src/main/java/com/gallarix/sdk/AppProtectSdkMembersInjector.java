/*
 * Fills the dependencies of AppProtectSdk one field at a time, with one static setter per field.
 * Several setters write to fields whose names differ from both the setter and its parameter, for
 * example injectMalwareDetection fills threatRepository and injectLocalServer fills
 * deviceEventSource. When tracing where a dependency lands, search by field name rather than
 * setter name. Two setters take Object and cast it to a package-private type, so a value of the
 * wrong type fails with ClassCastException at injection rather than at use.
 */
package com.gallarix.sdk;

import androidx.work.WorkManager;

import com.gallarix.appscan.AppScanner;
import com.gallarix.appscan2.AppListProcessorManager;
import com.gallarix.core.daily_tasks.DailyTasksScheduler;
import com.gallarix.core.policy.OddApiClient;
import com.gallarix.dagger.MembersInjector;
import com.gallarix.dataprotection.DataProtectionManager;
import com.gallarix.deviceproperties.DevicePropertiesScheduler;
import com.gallarix.events.DeviceEventSource;
import com.gallarix.keepalive.KeepAliveScheduler;
import com.gallarix.logging2.LogcatLogger;
import com.gallarix.threats2.ThreatRepository;
import com.gallarix.network.NetworkChangeListener;
import com.gallarix.network2.MitmDetectorBase;
import com.gallarix.odd.OddSecrets;
import com.gallarix.odd.PolicyDownloadScheduler;
import com.gallarix.logging.CallbackLogger;
import com.gallarix.root.SecurityChecker;
import com.gallarix.rootdetection.RootDetectionManager;
import com.gallarix.sdk.callbacks.AppProtectBroadcastDispatcher;
import com.gallarix.settings.SdkConfig;
import com.gallarix.threatfactors.AppThreatFactorsUtils;
import com.gallarix.util.MigrationRunner;

import javax.inject.Provider;

/**
 * Static setters that write straight into AppProtectSdk fields, so those fields must stay
 * non-private and this class must stay in the com.gallarix.sdk package. Each setter only assigns
 * and validates nothing, so a null argument leaves the field null.
 */
public final class AppProtectSdkMembersInjector implements MembersInjector<AppProtectSdk> {
    public static void injectUtils(AppProtectSdk instance, SecurityChecker utils) {
        instance.securityChecker = utils;
    }

    /**
     * Typed Object, so a caller can pass the scanner without naming the package-private
     * AppProtectFileScanner type. The cast throws ClassCastException for anything else, while null
     * passes through and leaves the field null.
     */
    public static void injectFileScanner(AppProtectSdk instance, Object fileScanner) {
        instance.appProtectFileScanner = (AppProtectFileScanner) fileScanner;
    }

    public static void injectPersistenceManager(AppProtectSdk instance, SdkConfig persistenceManager) {
        instance.sdkConfig = persistenceManager;
    }

    /**
     * rootDetectionUpdater and rootDetectionManager, set below, are two separate fields of the same type.
     * Each setter fills only its own field, so both must be called to populate both.
     */
    public static void injectRootDetection(AppProtectSdk instance, RootDetectionManager rootDetectionManager) {
        instance.rootDetectionUpdater = rootDetectionManager;
    }

    public static void injectPolicyDownloadScheduler(AppProtectSdk instance, PolicyDownloadScheduler policyDownloadScheduler) {
        instance.policyDownloadScheduler = policyDownloadScheduler;
    }

    /**
     * The ThreatRepository lands in threatRepository, whatever the setter is called.
     */
    public static void injectMalwareDetection(AppProtectSdk instance, ThreatRepository malwareDetection) {
        instance.threatRepository = malwareDetection;
    }

    /**
     * Fills devicePropertiesScheduler, the same type that AppProtectScanner receives in its
     * deviceInfoManager field.
     */
    public static void injectDeviceInfoManager(AppProtectSdk instance, DevicePropertiesScheduler mDeviceInfoManager) {
        instance.devicePropertiesScheduler = mDeviceInfoManager;
    }

    public static void injectRootDetectionManager(AppProtectSdk instance, RootDetectionManager mRootDetectionManager) {
        instance.rootDetectionManager = mRootDetectionManager;
    }

    /**
     * OddApiClient here and OddSecrets below go into two separate fields, oddApiClient and
     * oddSecrets.
     */
    public static void injectOddApi(AppProtectSdk instance, OddApiClient oddApi) {
        instance.oddApiClient = oddApi;
    }

    public static void injectOddSecretsApi(AppProtectSdk instance, OddSecrets oddSecretsApi) {
        instance.oddSecrets = oddSecretsApi;
    }

    /**
     * Works like injectFileScanner: it takes Object, casts it to the package-private
     * AppProtectScanner and stores it in appProtectScanner.
     */
    public static void injectDetector(AppProtectSdk instance, Object detector) {
        instance.appProtectScanner = (AppProtectScanner) detector;
    }

    /**
     * Fills mitmDetectorBase.
     */
    public static void injectWifiMitmManager(AppProtectSdk instance, MitmDetectorBase mWifiMitmManager) {
        instance.mitmDetectorBase = mWifiMitmManager;
    }

    public static void injectAppListProcessorManager(AppProtectSdk instance, AppListProcessorManager appListProcessorManager) {
        instance.appListProcessorManager = appListProcessorManager;
    }

    /**
     * Fills appScanner, the same type AppProtectFileScanner uses to build AppRecords for scanned
     * files.
     */
    public static void injectAppListRepository(AppProtectSdk instance, AppScanner appListRepository) {
        instance.appScanner = appListRepository;
    }

    /**
     * The DeviceEventSource goes into deviceEventSource, whatever the setter is called.
     */
    public static void injectLocalServer(AppProtectSdk instance, DeviceEventSource localServer) {
        instance.deviceEventSource = localServer;
    }

    public static void injectCallbackLogger(AppProtectSdk instance, CallbackLogger callbackLogger) {
        instance.callbackLogger = callbackLogger;
    }

    public static void injectLogcatLogger(AppProtectSdk instance, LogcatLogger logcatLogger) {
        instance.logcatLogger = logcatLogger;
    }

    public static void injectAppThreatFactorsUtils(AppProtectSdk instance, AppThreatFactorsUtils appThreatFactorsUtils) {
        instance.appThreatFactorsUtils = appThreatFactorsUtils;
    }

    public static void injectDataProtectionManager(AppProtectSdk instance, DataProtectionManager dataProtectionManager) {
        instance.dataProtectionManager = dataProtectionManager;
    }

    public static void injectSdkKeepAliveManager(AppProtectSdk instance, KeepAliveScheduler sdkKeepAliveManager) {
        instance.keepAliveScheduler = sdkKeepAliveManager;
    }

    /**
     * Stores the Provider itself rather than a WorkManager, so no WorkManager is obtained at
     * injection time.
     */
    public static void injectWorkManagerProvider(AppProtectSdk instance, Provider<WorkManager> workManagerProvider) {
        instance.workManagerProvider = workManagerProvider;
    }

    /**
     * The MigrationRunner goes into migrationRunner.
     */
    public static void injectMigrationManager(AppProtectSdk instance, MigrationRunner migrationManager) {
        instance.migrationRunner = migrationManager;
    }

    public static void injectBroadcastDispatcher(AppProtectSdk instance, AppProtectBroadcastDispatcher appProtectBroadcastDispatcher) {
        instance.broadcastDispatcher = appProtectBroadcastDispatcher;
    }

    public static void injectDailyTasksScheduler(AppProtectSdk instance, DailyTasksScheduler dailyTasksScheduler) {
        instance.dailyTasksScheduler = dailyTasksScheduler;
    }

    /**
     * The NetworkChangeListener goes into networkChangeListener, whatever the setter is called.
     */
    public static void injectConnectivityMonitor(AppProtectSdk instance, NetworkChangeListener connectivityMonitor) {
        instance.networkChangeListener = connectivityMonitor;
    }
}
