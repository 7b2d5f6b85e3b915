/*
 * Builds ClearJobExecutor objects. Each get() call reads the current job list from the held
 * provider and hands it to newInstance. The static create and newInstance methods let callers
 * build the factory or the executor without going through get().
 */
package com.gallarix.clear;

import com.gallarix.dagger.internal.Factory;

import java.util.List;

import javax.inject.Provider;

public final class ClearJobExecutorFactory implements Factory<ClearJobExecutor> {

	private final Provider<List<ClearJob>> clearJobsListProvider;

	public ClearJobExecutorFactory(Provider<List<ClearJob>> clearJobsListProvider) {
		this.clearJobsListProvider = clearJobsListProvider;
	}

	@Override
	public ClearJobExecutor get() {
		// The list is fetched at this point rather than when the factory is built, so each
		// executor receives whatever the provider returns at this moment.
		return newInstance(clearJobsListProvider.get());
	}

	public static ClearJobExecutorFactory create(Provider<List<ClearJob>> clearJobsListProvider) {
		return new ClearJobExecutorFactory(clearJobsListProvider);
	}

	public static ClearJobExecutor newInstance(List<ClearJob> clearJobs) {
		return new ClearJobExecutor(clearJobs);
	}
}
