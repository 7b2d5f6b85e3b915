/*
 * Runs the injected daily tasks inside WorkManager, either all of them or only those named in the
 * input data, and decides how failures are retried. A full run reschedules its failed tasks as a
 * separate one-time request through DailyTasksScheduler and then succeeds. A run of named tasks
 * instead asks WorkManager to retry itself. buildInputData and resolveTasks share the
 * SPECIFIC_TASKS_KEY entry, which holds fully qualified class names.
 */
package com.gallarix.core.daily_tasks;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.gallarix.core.common.work.BaseCoreWorker;
import com.gallarix.log.Log2;
import com.gallarix.collections.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class DailyTasksWorker extends BaseCoreWorker {

    private static final String SPECIFIC_TASKS_KEY = DailyTasksWorker.class.getSimpleName() + ".input_data.specific_tasks";

    @Inject
    List<DailyTask> dailyTasks;
    @Inject
    DailyTasksScheduler dailyTasksScheduler;

    /**
     * Injection runs in the constructor, so dailyTasks and dailyTasksScheduler are set before
     * executeWork is called.
     */
    public DailyTasksWorker(Context context, WorkerParameters params) {
        super(context, params);
        createComponent().inject(this);
    }

    /**
     * Build data input for specific tasks (they will retry)
     *
     * @param specificTasks specific tasks
     * @return input data
     */
    public static Data buildInputData(final List<Class<? extends DailyTask>> specificTasks) {
        // Each class is stored as Class.getName(), the same form that selectTasks compares
        // against.
        return new Data.Builder()
                .putStringArray(SPECIFIC_TASKS_KEY, toClassNames(specificTasks).toArray(new String[0]))
                .build();
    }

    private static List<String> toClassNames(final List<Class<? extends DailyTask>> specificTasks) {
        List<String> res = new ArrayList<>();
        for (Class<? extends DailyTask> clazz : specificTasks) {
            res.add(clazz.getName());
        }
        return res;
    }

    /**
     * Return list of daily tasks
     *
     * @param inputData input data
     * @return list
     */
    private List<DailyTask> resolveTasks(final Data inputData) {
        Set<String> specifiedTasks = parseSpecifiedTasks(inputData);
        // A missing key and an empty array both lead here, so buildInputData with an empty list
        // runs every task rather than none.
        if (CollectionUtils.isNullOrEmpty(specifiedTasks)) { // Run all tasks
            Log2.info("Running all daily tasks");
            return dailyTasks;
        } else { // Run specific tasks
            Log2.info("Running specified tasks: " + specifiedTasks);
            return selectTasks(specifiedTasks);
        }
    }

    private Set<String> parseSpecifiedTasks(final Data inputData) {
        String[] specifiedArray = inputData.getStringArray(SPECIFIC_TASKS_KEY);
        return specifiedArray == null ? null : new HashSet<>(Arrays.asList(specifiedArray));
    }

    @Override
    public ListenableWorker.Result executeWork(final Data inputData) {
        // Resolve tasks to run
        List<DailyTask> tasks = resolveTasks(inputData);

        List<Class<? extends DailyTask>> failedTasks = new ArrayList<>();

        Log2.info("Starting " + tasks.size() + " daily tasks");

        for (DailyTask t : tasks) {
            Log2.info("Task " + t.getClass().getName() + " started");
            long startTime = System.currentTimeMillis();

            boolean result = runTask(t);

            long time = System.currentTimeMillis() - startTime;

            Log2.info("Task " + t.getClass().getName() + " ended [success=" + result + ", took " + time + " millis]");

            if (!result) {
                failedTasks.add(t.getClass());
            }
        }

        Log2.info("Ended " + tasks.size() + " daily tasks");

        if (failedTasks.isEmpty()) {
            return ListenableWorker.Result.success();
        }

        // The presence of the key, even holding an empty array, marks a run of named tasks; a
        // retry reruns every named task, including those that just succeeded.
        if (inputData.getStringArray(SPECIFIC_TASKS_KEY) != null) {
            // have specified tasks, we want those tasks to retry (only those)
            int attempts = getRunAttemptCount();
            // WorkManager's run attempt count starts at 0, so attempts 0, 1 and 2 retry, and the
            // fourth run gives up by returning success.
            if (attempts < 3) {
                Log2.info("Retrying worker [runAttemptCount=" + attempts + "]");
                return ListenableWorker.Result.retry();
            } else {
                Log2.info("Retried too much, canceling worker");
                return ListenableWorker.Result.success();
            }
        }

        // Not a run of specific tasks: schedule the failed tasks separately
        Log2.info("Retrying tags: " + failedTasks);
        // Returning success after rescheduling keeps the full run from being retried, so tasks
        // that succeeded are not run again.
        dailyTasksScheduler.scheduleTasks(failedTasks);

        return ListenableWorker.Result.success();
    }

    private List<DailyTask> selectTasks(final Set<String> taskClassNames) {
        List<DailyTask> specific = new ArrayList<>();
        // Order follows the injected list; a name that matches no injected task is skipped without
        // notice, and a name repeated in the input counts once.
        for (DailyTask task : dailyTasks) {
            if (taskClassNames.contains(task.getClass().getName())) {
                specific.add(task);
            }
        }
        return specific;
    }


    /**
     * Run daily task, handle exceptions
     *
     * @param task the task
     */
    private boolean runTask(final DailyTask task) {
        // Catching Throwable turns Errors and checked exceptions alike into a false result, so one
        // task cannot stop the loop over the others.
        try {
            // Keeps two runs of the same task class from overlapping
            synchronized (task.getClass()) {
                return task.doTask();
            }
        } catch (Throwable t) {
            Log2.error("Got exception for task " + task.getClass().getName(), t);
            return false;
        }
    }


}
