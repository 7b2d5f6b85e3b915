/*
 * Builds PolicyDownloadScheduler objects. get() resolves a WorkScheduler, a
 * ConfigPersistenceManager and the worker class from their providers and forwards them to
 * newInstance. The static create and newInstance let callers build the factory or the scheduler
 * directly with the same three arguments in the same order.
 */
package com.gallarix.odd;

import com.gallarix.core.common.work.BaseWorker;
import com.gallarix.dagger.internal.Factory;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.work.WorkScheduler;

import javax.inject.Provider;

public final class PolicyDownloadSchedulerFactory implements Factory<PolicyDownloadScheduler> {
	private final Provider<WorkScheduler> workManagerAdapterProvider;

	private final Provider<ConfigPersistenceManager> persistenceManagerProvider;

	/**
	 * The worker class comes from a provider like the other dependencies. Which BaseWorker
	 * subclass the scheduler runs is therefore decided by whoever supplies this provider.
	 */
	private final Provider<Class<? extends BaseWorker>> policyDownloadWorkerClassProvider;

	public PolicyDownloadSchedulerFactory(
			Provider<WorkScheduler> workManagerAdapterProvider,
			Provider<ConfigPersistenceManager> persistenceManagerProvider,
			Provider<Class<? extends BaseWorker>> policyDownloadWorkerClassProvider) {
		this.workManagerAdapterProvider = workManagerAdapterProvider;
		this.persistenceManagerProvider = persistenceManagerProvider;
		this.policyDownloadWorkerClassProvider = policyDownloadWorkerClassProvider;
	}

	@Override
	public PolicyDownloadScheduler get() {
		// All three providers are resolved on each call. Each scheduler gets the instances current
		// at that moment.
		return newInstance(workManagerAdapterProvider.get(), persistenceManagerProvider.get(), policyDownloadWorkerClassProvider.get());
	}

	/**
	 * A static counterpart to the constructor. It only stores the three providers and resolves
	 * none of them.
	 */
	public static PolicyDownloadSchedulerFactory create(
			Provider<WorkScheduler> workManagerAdapterProvider,
			Provider<ConfigPersistenceManager> persistenceManagerProvider,
			Provider<Class<? extends BaseWorker>> policyDownloadWorkerClassProvider) {
		return new PolicyDownloadSchedulerFactory(workManagerAdapterProvider, persistenceManagerProvider, policyDownloadWorkerClassProvider);
	}

	/**
	 * Bypasses the providers entirely. The caller must pass the worker class that
	 * PolicyDownloadScheduler will hand to every request it builds.
	 */
	public static PolicyDownloadScheduler newInstance(WorkScheduler workManagerAdapter,
                                                      ConfigPersistenceManager persistenceManager,
                                                      Class<? extends BaseWorker> policyDownloadWorkerClass) {
		return new PolicyDownloadScheduler(workManagerAdapter, persistenceManager, policyDownloadWorkerClass);
	}
}
