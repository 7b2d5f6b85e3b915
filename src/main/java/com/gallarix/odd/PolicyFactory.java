/*
 * Builds AppThreatFactorsSyncer objects from seven dependencies. Each get() call resolves all
 * seven providers and passes the resulting instances, in constructor order, to newInstance. The
 * static create builds the factory from the providers, and newInstance constructs the syncer
 * directly. Unlike the OddApiClient factory, no provider is forwarded unresolved here, so every
 * dependency is fixed when the syncer is built.
 */
package com.gallarix.odd;

import com.gallarix.api.ThreatApi;
import com.gallarix.core.common.utils.ITrackerUtils;
import com.gallarix.core.policy.AppThreatFactorsSyncer;
import com.gallarix.core.policy.OddApiClient;
import com.gallarix.dagger.internal.Factory;
import com.gallarix.indicator.IndicatorCollector;
import com.gallarix.json.JsonConverter;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.threatfactors.AppThreatFactorsUtils;

import javax.inject.Provider;

public final class PolicyFactory implements Factory<AppThreatFactorsSyncer> {

    /**
     * Despite the field name, the type held is JsonConverter, which is what the syncer receives as
     * its first argument.
     */
    private final Provider<JsonConverter> gsonUtilsProvider;

    private final Provider<ConfigPersistenceManager> persistenceManagerProvider;

    /**
     * Resolved to a ThreatApi instance on each get() call.
     */
    private final Provider<ThreatApi> threatFactorsServerApiMethodProvider;

    /**
     * Resolved on each get() call, so the syncer holds whatever OddApiClient this provider returns
     * at that moment.
     */
    private final Provider<OddApiClient> oddApiProvider;

    private final Provider<ITrackerUtils> crashTrackerUtilsProvider;

    /**
     * The provider supplies an IndicatorCollector, passed as the sixth constructor argument.
     */
    private final Provider<IndicatorCollector> faIndicatorsHandlerProvider;

    private final Provider<AppThreatFactorsUtils> appThreatFactorsUtilsProvider;

    /**
     * Only stores the seven providers. No dependency is created until get() runs.
     */
    public PolicyFactory(
            Provider<JsonConverter> gsonUtilsProvider,
            Provider<ConfigPersistenceManager> persistenceManagerProvider,
            Provider<ThreatApi> threatFactorsServerApiMethodProvider,
            Provider<OddApiClient> oddApiProvider,
            Provider<ITrackerUtils> crashTrackerUtilsProvider,
            Provider<IndicatorCollector> faIndicatorsHandlerProvider,
            Provider<AppThreatFactorsUtils> appThreatFactorsUtilsProvider) {
        this.gsonUtilsProvider = gsonUtilsProvider;
        this.persistenceManagerProvider = persistenceManagerProvider;
        this.threatFactorsServerApiMethodProvider = threatFactorsServerApiMethodProvider;
        this.oddApiProvider = oddApiProvider;
        this.crashTrackerUtilsProvider = crashTrackerUtilsProvider;
        this.faIndicatorsHandlerProvider = faIndicatorsHandlerProvider;
        this.appThreatFactorsUtilsProvider = appThreatFactorsUtilsProvider;
    }

    @Override
    public AppThreatFactorsSyncer get() {
        // The argument order here must match both newInstance and the AppThreatFactorsSyncer
        // constructor. Several parameters differ only by type, so reordering them would fail to
        // compile rather than silently swap values.
        return newInstance(
                gsonUtilsProvider.get(),
                persistenceManagerProvider.get(),
                threatFactorsServerApiMethodProvider.get(),
                oddApiProvider.get(),
                crashTrackerUtilsProvider.get(),
                faIndicatorsHandlerProvider.get(),
                appThreatFactorsUtilsProvider.get());
    }

    /**
     * Mirrors the constructor one to one. It is the static way to obtain a factory that resolves
     * the dependencies lazily on each get().
     */
    public static PolicyFactory create(
            Provider<JsonConverter> gsonUtilsProvider,
            Provider<ConfigPersistenceManager> persistenceManagerProvider,
            Provider<ThreatApi> threatFactorsServerApiMethodProvider,
            Provider<OddApiClient> oddApiProvider,
            Provider<ITrackerUtils> crashTrackerUtilsProvider,
            Provider<IndicatorCollector> faIndicatorsHandlerProvider,
            Provider<AppThreatFactorsUtils> appThreatFactorsUtilsProvider) {
        return new PolicyFactory(gsonUtilsProvider,
                persistenceManagerProvider, threatFactorsServerApiMethodProvider,
                oddApiProvider, crashTrackerUtilsProvider, faIndicatorsHandlerProvider, appThreatFactorsUtilsProvider);
    }

    /**
     * Takes ready instances instead of providers. A caller that already holds all seven
     * dependencies can build a syncer without creating a factory.
     */
    public static AppThreatFactorsSyncer newInstance(
            JsonConverter gsonUtils,
            ConfigPersistenceManager persistenceManager,
            ThreatApi threatFactorsServerApiMethod,
            OddApiClient oddApi,
            ITrackerUtils crashTrackerUtils,
            IndicatorCollector faIndicatorsHandler,
            AppThreatFactorsUtils appThreatFactorsUtils) {
        return new AppThreatFactorsSyncer(gsonUtils,
                persistenceManager, threatFactorsServerApiMethod,
                oddApi, crashTrackerUtils, faIndicatorsHandler, appThreatFactorsUtils);
    }
}
