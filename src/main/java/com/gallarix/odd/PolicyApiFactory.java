/*
 * Builds OddApiClient objects from five dependencies. Four of them are resolved from their
 * providers on each get() call and passed as instances. The GatewayApi provider is passed through
 * unresolved. The static create builds the factory, and newInstance builds the client directly
 * from the same five arguments.
 */
package com.gallarix.odd;

import com.velrino.odd.OnDeviceDetection;
import com.gallarix.api.GatewayApi;
import com.gallarix.core.common.utils.ITrackerUtils;
import com.gallarix.core.daily_tasks.DailyTasksScheduler;
import com.gallarix.core.policy.OddApiClient;
import com.gallarix.dagger.internal.Factory;
import com.gallarix.preferences.ConfigPersistenceManager;

import javax.inject.Provider;

public final class PolicyApiFactory implements Factory<OddApiClient> {
    private final Provider<DailyTasksScheduler> dailyTasksScheduler;

    private final Provider<ConfigPersistenceManager> persistenceManager;

    private final Provider<OnDeviceDetection> onDeviceDetection;

    private final Provider<ITrackerUtils> trackerUtils;

    /**
     * Unlike the other fields, this provider is handed to OddApiClient as it is. No GatewayApi is
     * created in this factory.
     */
    private final Provider<GatewayApi> clientApiMethod;

    /**
     * Only stores the providers. None of them is resolved until get() runs, so constructing the
     * factory has no side effects on the dependencies.
     */
    public PolicyApiFactory(
            Provider<DailyTasksScheduler> dailyTasksScheduler,
            Provider<ConfigPersistenceManager> persistenceManager,
            Provider<OnDeviceDetection> onDeviceDetection,
            Provider<ITrackerUtils> trackerUtils,
            Provider<GatewayApi> clientApiMethod) {
        this.dailyTasksScheduler = dailyTasksScheduler;
        this.persistenceManager = persistenceManager;
        this.onDeviceDetection = onDeviceDetection;
        this.trackerUtils = trackerUtils;
        this.clientApiMethod = clientApiMethod;
    }

    @Override
    public OddApiClient get() {
        // The first four arguments are resolved here, so each call can receive different instances
        // if the providers return them. clientApiMethod is passed without .get(), so OddApiClient
        // receives the Provider itself and decides when, or whether, to obtain a GatewayApi.
        return newInstance(
                dailyTasksScheduler.get(),
                persistenceManager.get(),
                onDeviceDetection.get(),
                trackerUtils.get(),
                clientApiMethod);
    }

    /**
     * Equivalent to calling the constructor. It keeps the argument order of the constructor and of
     * newInstance.
     */
    public static PolicyApiFactory create(
            Provider<DailyTasksScheduler> dailyTasksScheduler,
            Provider<ConfigPersistenceManager> persistenceManager,
            Provider<OnDeviceDetection> onDeviceDetection,
            Provider<ITrackerUtils> trackerUtils,
            Provider<GatewayApi> clientApiMethod) {
        return new PolicyApiFactory(dailyTasksScheduler,
                persistenceManager, onDeviceDetection, trackerUtils, clientApiMethod);
    }

    /**
     * Its last parameter is a Provider, not a GatewayApi, which matches how get() forwards
     * clientApiMethod.
     */
    public static OddApiClient newInstance(
            DailyTasksScheduler dailyTasksScheduler,
            ConfigPersistenceManager persistenceManager,
            OnDeviceDetection onDeviceDetection,
            ITrackerUtils trackerUtils,
            Provider<GatewayApi> clientApiMethod) {
        return new OddApiClient(dailyTasksScheduler,
                persistenceManager, onDeviceDetection, trackerUtils, clientApiMethod);
    }
}
