/*
 * Builds WorkScheduler objects for the injection framework. The worker tracker and the manual
 * worker factory are resolved on each get, but the WorkManager provider is passed through
 * unresolved.
 */
package com.gallarix.work;

import androidx.work.WorkManager;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.worker.WorkerStatsTracker;

import javax.inject.Provider;

public final class WorkSchedulerFactory implements Factory<WorkScheduler> {
  private final Provider<WorkManager> workManagerProvider;

  private final Provider<WorkerStatsTracker> workManagerInMemoryTrackerProvider;

  private final Provider<ManualWorkerFactory> manualWorkerFactoryProvider;

  public WorkSchedulerFactory(Provider<WorkManager> workManagerProvider,
      Provider<WorkerStatsTracker> workManagerInMemoryTrackerProvider,
      Provider<ManualWorkerFactory> manualWorkerFactoryProvider) {
    this.workManagerProvider = workManagerProvider;
    this.workManagerInMemoryTrackerProvider = workManagerInMemoryTrackerProvider;
    this.manualWorkerFactoryProvider = manualWorkerFactoryProvider;
  }

  @Override
  public WorkScheduler get() {
    // The WorkManager provider itself is passed, not an instance. WorkScheduler calls get on it in
    // every cancel and enqueue, so WorkManager is fetched only when scheduling code runs.
    return newInstance(workManagerProvider, workManagerInMemoryTrackerProvider.get(), manualWorkerFactoryProvider.get());
  }

  public static WorkSchedulerFactory create(Provider<WorkManager> workManagerProvider,
      Provider<WorkerStatsTracker> workManagerInMemoryTrackerProvider,
      Provider<ManualWorkerFactory> manualWorkerFactoryProvider) {
    return new WorkSchedulerFactory(workManagerProvider, workManagerInMemoryTrackerProvider, manualWorkerFactoryProvider);
  }

  /**
   * Takes a Provider for WorkManager but plain objects for the other two dependencies, matching
   * the WorkScheduler constructor.
   */
  public static WorkScheduler newInstance(Provider<WorkManager> workManagerProvider,
      WorkerStatsTracker workManagerInMemoryTracker, ManualWorkerFactory manualWorkerFactory) {
    return new WorkScheduler(workManagerProvider, workManagerInMemoryTracker, manualWorkerFactory);
  }
}
