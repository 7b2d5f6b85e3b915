package com.gallarix.core.daily_tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.SynchronousExecutor;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.gallarix.core.device.properties.model.DeviceProperty;
import com.gallarix.core.model.DevicePropertyModel;
import com.gallarix.database2.AppDatabaseManager;
import com.gallarix.deviceproperties.DevicePropertiesScheduler;
import com.gallarix.deviceproperties.DevicePropertiesSchedulerFactory;
import com.gallarix.preferences.ConfigPersistenceManager.LongConfigKey;
import com.gallarix.root.CacheFileManager;
import com.gallarix.settings.SdkConfig;
import com.gallarix.work.ManualWorkerFactory;
import com.gallarix.work.WorkScheduler;
import com.gallarix.work.WorkSchedulerFactory;
import com.gallarix.worker.WorkerStatsTracker;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Daily-task and device-properties scheduling through the real WorkManager. */
@RunWith(RobolectricTestRunner.class)
public class SchedulersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private WorkManager workManager;
    private WorkScheduler workScheduler;
    private SdkConfig config;
    private AppDatabaseManager database;
    private DevicePropertiesScheduler properties;

    @Before
    public void setUp() {
        // As WorkManager's own test set-up does (WorkManager.initialize reads androidx.work.R, which
        // isn't built here): an in-memory database, tasks run in the caller, and a default process
        // other than this one, so work is enqueued and kept, not run (the workers can't be built
        // until the core component does).
        Configuration configuration = new Configuration.Builder().setExecutor(new SynchronousExecutor())
                .setTaskExecutor(new SynchronousExecutor()).setDefaultProcessName("other.process").build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
        workManager = WorkManager.getInstance(context);
        workScheduler = WorkSchedulerFactory.newInstance(() -> workManager, new WorkerStatsTracker(), new ManualWorkerFactory(context));
        config = new SdkConfig(context, context.getSharedPreferences("sdk", 0), null);
        database = new AppDatabaseManager(context, () -> null);
        properties = DevicePropertiesSchedulerFactory.newInstance(config, database.getDevicePropertyDao(), workScheduler, new CacheFileManager(context));
    }

    @After
    public void tearDown() {
        WorkManagerImpl.setDelegate(null);
    }

    private List<WorkInfo> work(String uniqueName) throws Exception {
        return workManager.getWorkInfosForUniqueWork(uniqueName).get();
    }

    private WorkSpec spec(WorkInfo info) {
        return ((WorkManagerImpl) workManager).getWorkDatabase().workSpecDao().getWorkSpec(info.getId().toString());
    }

    @Test
    public void dailyTasksRunOnceADayWithANetworkAndARepeatKeepsTheSchedule() throws Exception {
        DailyTasksScheduler scheduler = new DailyTasksScheduler(workScheduler);
        scheduler.scheduleDailyTasks(Collections.emptySet());
        WorkInfo first = work("Periodic_DailyTasksWorker").get(0);
        scheduler.scheduleDailyTasks(Collections.emptySet());

        List<WorkInfo> infos = work("Periodic_DailyTasksWorker");
        assertEquals(1, infos.size());
        assertEquals(first.getId(), infos.get(0).getId());
        assertEquals(WorkInfo.State.ENQUEUED, first.getState());
        assertTrue(first.getTags().containsAll(Set.of("global_work_tag", "periodic_work_tag")));
        assertEquals(TimeUnit.DAYS.toMillis(1), spec(first).intervalDuration);
        assertEquals(NetworkType.CONNECTED, spec(first).constraints.getRequiredNetworkType());
    }

    @Test
    public void failedTasksAreQueuedAfterPendingRetries() throws Exception {
        DailyTasksScheduler scheduler = new DailyTasksScheduler(workScheduler);
        scheduler.scheduleTasks(Collections.singletonList(DailyTask.class));
        scheduler.scheduleTasks(Collections.singletonList(DailyTask.class));

        List<WorkInfo> infos = workManager.getWorkInfosByTag("one_time_work_tag").get();
        assertEquals(2, infos.size());
        assertEquals(1, work("OneTime_DailyTasksWorker").stream().filter(i -> i.getState() == WorkInfo.State.BLOCKED).count());
        assertEquals(DailyTask.class.getName(), spec(infos.get(0)).input.getStringArray(
                DailyTasksWorker.class.getSimpleName() + ".input_data.specific_tasks")[0]);
    }

    @Test
    public void devicePropertiesAreReportedAtTheIntervalAndANewIntervalReplacesTheSchedule() throws Exception {
        properties.scheduleReporting(Collections.emptySet());
        WorkInfo first = work("Periodic_DevicePropertiesWorker").get(0);
        assertEquals(TimeUnit.HOURS.toMillis(1), spec(first).intervalDuration);
        assertTrue(spec(first).input.getBoolean("is_periodic_scan", false));

        config.setLong(LongConfigKey.SEND_DEVICE_INFO_INTERVAL, TimeUnit.HOURS.toMillis(2));
        properties.scheduleReporting(Collections.singleton("other_setting"));
        assertEquals(first.getId(), work("Periodic_DevicePropertiesWorker").get(0).getId());

        properties.scheduleReporting(Collections.singleton(LongConfigKey.SEND_DEVICE_INFO_INTERVAL.getKey()));
        WorkInfo replaced = work("Periodic_DevicePropertiesWorker").stream()
                .filter(i -> i.getState() == WorkInfo.State.ENQUEUED).findFirst().get();
        assertNotEquals(first.getId(), replaced.getId());
        assertEquals(TimeUnit.HOURS.toMillis(2), spec(replaced).intervalDuration);

        properties.stopReporting();
        assertEquals(WorkInfo.State.CANCELLED, work("Periodic_DevicePropertiesWorker").get(0).getState());
    }

    @Test
    public void oneTimeReportIsScheduledOnlyForChangedProperties() throws Exception {
        database.getDevicePropertyDao().insertAll(Collections.singletonList(new DevicePropertyModel("adb", "true", null, "t", 1)));

        properties.scheduleOneTime("event", new DeviceProperty("adb", true));
        assertTrue(work("OneTime_DevicePropertiesWorker").isEmpty());

        properties.scheduleOneTime("event", new DeviceProperty("adb", false));
        WorkInfo info = work("OneTime_DevicePropertiesWorker").get(0);
        assertNotNull(spec(info).input.getString("properties_cache_id"));
    }
}
