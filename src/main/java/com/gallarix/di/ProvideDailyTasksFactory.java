/*
 * Calls AppModule.provideDailyTasks and runs the two-entry list, YARA rules download first and
 * data clearing second, through checkNotNull before returning it.
 */
package com.gallarix.di;

import com.gallarix.core.components.data.clear.ClearDataTask;
import com.gallarix.core.daily_tasks.DailyTask;
import com.gallarix.core.odd.YaraRulesDownloadTask;
import com.gallarix.dagger.internal.Preconditions;

import java.util.List;

public final class ProvideDailyTasksFactory {

  public static List<DailyTask> proxyProvideDailyTasks(
      AppModule instance, YaraRulesDownloadTask yaraRulesDownloadTask, ClearDataTask clearDataTask) {
    return Preconditions.checkNotNull(
            instance.provideDailyTasks(yaraRulesDownloadTask, clearDataTask),
            "Cannot return null from a non-@Nullable @Provides method");
  }
}
