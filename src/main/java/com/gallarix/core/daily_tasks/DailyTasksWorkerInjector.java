/*
 * Static setters that assign DailyTasksWorker's two package-private injected fields directly, one
 * per method, without null checks; they depend on sharing the worker's package.
 */
package com.gallarix.core.daily_tasks;

import com.gallarix.dagger.MembersInjector;

import java.util.List;

public final class DailyTasksWorkerInjector implements MembersInjector<DailyTasksWorker> {
  public static void injectDailyTasks(DailyTasksWorker instance, List<DailyTask> dailyTasks) {
    instance.dailyTasks = dailyTasks;
  }

  public static void injectDailyTasksScheduler(DailyTasksWorker instance,
      DailyTasksScheduler dailyTasksScheduler) {
    instance.dailyTasksScheduler = dailyTasksScheduler;
  }
}
