/*
 * Injection helper that sets the tracker field on a BaseWorker.
 */
package com.gallarix.core.common.work;

import com.gallarix.dagger.MembersInjector;
import com.gallarix.worker.WorkerStatsTracker;

public final class BaseWorker_MembersInjector implements MembersInjector<BaseWorker> {

  /**
   * Assigns the package-private field directly, which works because this class is in the same
   * package.
   */
  public static void injectTracker(BaseWorker instance,
      WorkerStatsTracker workManagerInMemoryTracker) {
    instance.workTracker = workManagerInMemoryTracker;
  }
}
