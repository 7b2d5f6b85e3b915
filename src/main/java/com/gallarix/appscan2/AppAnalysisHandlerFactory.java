/*
 * Builds AppAnalysisHandler instances for the injection container. It holds seven providers and
 * reads each one on every get() call. The values go to the handler's constructor in the same order
 * as its parameters. create and newInstance are static shortcuts that build the factory and the
 * handler directly.
 */
package com.gallarix.appscan2;

import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.core.policy.AppThreatFactorsSyncer;
import com.gallarix.dagger.internal.Factory;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.root.ThreatDetectorBase;
import com.gallarix.threatfactors.AppThreatFactorsUtils;
import com.gallarix.threats2.ThreatRepository;
import com.gallarix.threats2.ThreatScanResultHandler;

import javax.inject.Provider;

public final class AppAnalysisHandlerFactory implements Factory<AppAnalysisHandler> {
    /**
     * Each provider is asked for its value only inside get(), so constructing the factory creates
     * none of the dependencies.
     */
    private final Provider<NetworkUtils> networkUtilsProvider;

    private final Provider<ConfigPersistenceManager> persistenceManagerProvider;

    private final Provider<ThreatDetectorBase> policyUtilsProvider;

    private final Provider<AppThreatFactorsSyncer> threatFactorsApiHandlerProvider;

    private final Provider<AppThreatFactorsUtils> appThreatFactorsUtilsProvider;

    private final Provider<ThreatScanResultHandler> threatsProcessorProvider;

    private final Provider<ThreatRepository> malwareDetectionProvider;

    public AppAnalysisHandlerFactory(Provider<NetworkUtils> networkUtilsProvider,
            Provider<ConfigPersistenceManager> persistenceManagerProvider,
            Provider<ThreatDetectorBase> policyUtilsProvider,
            Provider<AppThreatFactorsSyncer> threatFactorsApiHandlerProvider,
            Provider<AppThreatFactorsUtils> appThreatFactorsUtilsProvider,
            Provider<ThreatScanResultHandler>  threatsProcessorProvider ,
            Provider<ThreatRepository>  malwareDetectionProvider) {
        this.networkUtilsProvider = networkUtilsProvider;
        this.persistenceManagerProvider = persistenceManagerProvider;
        this.policyUtilsProvider = policyUtilsProvider;
        this.threatFactorsApiHandlerProvider = threatFactorsApiHandlerProvider;
        this.appThreatFactorsUtilsProvider = appThreatFactorsUtilsProvider;
        this.threatsProcessorProvider = threatsProcessorProvider;
        this.malwareDetectionProvider = malwareDetectionProvider;
    }

    /**
     * Returns a new handler on each call and keeps no instance. The argument order must stay
     * aligned with AppAnalysisHandler's constructor, because several parameters could be swapped
     * silently if their types were ever made compatible.
     */
    @Override
    public AppAnalysisHandler get() {
        return newInstance(networkUtilsProvider.get(),
                persistenceManagerProvider.get(),
                policyUtilsProvider.get(),
                threatFactorsApiHandlerProvider.get(),
                appThreatFactorsUtilsProvider.get(),
                threatsProcessorProvider.get(),
                malwareDetectionProvider.get());
    }

    /**
     * Does the same as calling the constructor with the same seven providers.
     */
    public static AppAnalysisHandlerFactory create(Provider<NetworkUtils> networkUtilsProvider,
            Provider<ConfigPersistenceManager> persistenceManagerProvider,
            Provider<ThreatDetectorBase> policyUtilsProvider,
            Provider<AppThreatFactorsSyncer> threatFactorsApiHandlerProvider,
            Provider<AppThreatFactorsUtils> appThreatFactorsUtilsProvider,
            Provider<ThreatScanResultHandler>  threatsProcessorProvider ,
            Provider<ThreatRepository>  malwareDetectionProvider) {
        return new AppAnalysisHandlerFactory(networkUtilsProvider,
                persistenceManagerProvider,
                policyUtilsProvider,
                threatFactorsApiHandlerProvider,
                appThreatFactorsUtilsProvider,
                threatsProcessorProvider,
                malwareDetectionProvider);
    }

    /**
     * Builds a handler from ready dependencies without any providers. The parameter order mirrors
     * the handler's constructor, and get() relies on it.
     */
    public static AppAnalysisHandler newInstance(NetworkUtils networkUtils,
            ConfigPersistenceManager persistenceManager, ThreatDetectorBase policyUtils,
            AppThreatFactorsSyncer threatFactorsApiHandler,
            AppThreatFactorsUtils appThreatFactorsUtils,
            ThreatScanResultHandler threatsProcessor,
            ThreatRepository malwareDetection) {
        return new AppAnalysisHandler(networkUtils,
                persistenceManager,
                policyUtils,
                threatFactorsApiHandler,
                appThreatFactorsUtils,
                threatsProcessor,
                malwareDetection);
    }
}
