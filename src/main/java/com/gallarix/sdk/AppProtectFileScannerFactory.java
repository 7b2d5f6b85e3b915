/*
 * Builds AppProtectFileScanner instances for an injection Factory by holding one Provider per
 * scanner dependency. Each get() call constructs a new scanner, fetches a value from every
 * provider and passes it to the matching AppProtectMembersInjector setter, in the order the
 * scanner declares its fields. Because each call yields a new instance, each scanner has its own
 * single-thread executor and its own stored context. File scans therefore queue only behind scans
 * made through the same instance.
 */
package com.gallarix.sdk;

import com.gallarix.appscan.AppScanner;
import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.core.policy.AppThreatFactorsSyncer;
import com.gallarix.dagger.internal.Factory;
import com.gallarix.database.ScannedFilesDao;
import com.gallarix.root.SecurityChecker;
import com.gallarix.root.ThreatDetectorBase;
import com.gallarix.settings.SdkConfig;
import com.gallarix.threatfactors.AppThreatFactorsUtils;

import javax.inject.Provider;

public final class AppProtectFileScannerFactory implements Factory<AppProtectFileScanner> {
    /**
     * One provider per injected scanner field; get() asks each provider for a value every time it
     * runs, not once at construction.
     */
    private final Provider<SdkConfig> persistenceManagerProvider;

    private final Provider<SecurityChecker> utilsProvider;

    private final Provider<NetworkUtils> networkUtilsProvider;

    private final Provider<ThreatDetectorBase> policyUtilsProvider;

    private final Provider<AppThreatFactorsSyncer> threatFactorsApiHandlerProvider;

    private final Provider<AppScanner> appListProvider;

    private final Provider<AppThreatFactorsUtils> appThreatFactorsUtilsProvider;

    private final Provider<ScannedFilesDao> scannedFilesModelDaoProvider;

    /**
     * Stores the providers without calling them, so no dependency is created until get() runs.
     */
    public AppProtectFileScannerFactory(Provider<SdkConfig> persistenceManagerProvider, Provider<SecurityChecker> utilsProvider, Provider<NetworkUtils> networkUtilsProvider, Provider<ThreatDetectorBase> policyUtilsProvider, Provider<AppThreatFactorsSyncer> threatFactorsApiHandlerProvider, Provider<AppScanner> appListProvider, Provider<AppThreatFactorsUtils> appThreatFactorsUtilsProvider, Provider<ScannedFilesDao> scannedFilesModelDaoProvider) {
        this.persistenceManagerProvider = persistenceManagerProvider;
        this.utilsProvider = utilsProvider;
        this.networkUtilsProvider = networkUtilsProvider;
        this.policyUtilsProvider = policyUtilsProvider;
        this.threatFactorsApiHandlerProvider = threatFactorsApiHandlerProvider;
        this.appListProvider = appListProvider;
        this.appThreatFactorsUtilsProvider = appThreatFactorsUtilsProvider;
        this.scannedFilesModelDaoProvider = scannedFilesModelDaoProvider;
    }

    /**
     * Returns a scanner whose injected fields are all null; they must be injected before the
     * scanner is used for a scan.
     */
    public static AppProtectFileScanner createFileScanner() {
        return new AppProtectFileScanner();
    }

    @Override
    public AppProtectFileScanner get() {
        // Construction comes first and injection second, so the scanner is fully populated only
        // after all eight setters below have run.
        AppProtectFileScanner instance = createFileScanner();
        AppProtectMembersInjector.injectPersistenceManager(instance, this.persistenceManagerProvider.get());
        AppProtectMembersInjector.injectUtils(instance, this.utilsProvider.get());
        AppProtectMembersInjector.injectNetworkUtils(instance, this.networkUtilsProvider.get());
        AppProtectMembersInjector.injectPolicyUtils(instance, this.policyUtilsProvider.get());
        AppProtectMembersInjector.injectThreatFactorsSyncer(instance, this.threatFactorsApiHandlerProvider.get());
        AppProtectMembersInjector.injectAppList(instance, this.appListProvider.get());
        AppProtectMembersInjector.injectAppThreatFactorsUtils(instance, this.appThreatFactorsUtilsProvider.get());
        AppProtectMembersInjector.injectScannedFilesModelDao(instance, this.scannedFilesModelDaoProvider.get());
        return instance;
    }

    /**
     * Static shortcut for the constructor, taking the providers in the same order.
     */
    public static AppProtectFileScannerFactory create(Provider<SdkConfig> persistenceManagerProvider, Provider<SecurityChecker> utilsProvider, Provider<NetworkUtils> networkUtilsProvider, Provider<ThreatDetectorBase> policyUtilsProvider, Provider<AppThreatFactorsSyncer> threatFactorsApiHandlerProvider, Provider<AppScanner> appListProvider, Provider<AppThreatFactorsUtils> appThreatFactorsUtilsProvider, Provider<ScannedFilesDao> scannedFilesModelDaoProvider) {
        return new AppProtectFileScannerFactory(persistenceManagerProvider, utilsProvider, networkUtilsProvider, policyUtilsProvider, threatFactorsApiHandlerProvider, appListProvider, appThreatFactorsUtilsProvider, scannedFilesModelDaoProvider);
    }
}
