/*
 * Provides WorkerStatsTracker instances for injection through one lazily created factory. get
 * builds a new tracker on each call, so statistics are shared only if the graph scopes the result.
 */
package com.gallarix.worker;

import com.gallarix.dagger.internal.Factory;

public final class WorkerStatsTrackerFactory implements Factory<WorkerStatsTracker> {
  public static WorkerStatsTrackerFactory getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static WorkerStatsTracker createTracker() {
    return new WorkerStatsTracker();
  }

  @Override
  public WorkerStatsTracker get() {
    return createTracker();
  }

  private static final class InstanceHolder {
    private static final WorkerStatsTrackerFactory INSTANCE = new WorkerStatsTrackerFactory();
  }
}
