package com.gallarix.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.gallarix.core.app_processor.AppListProcessorWorker;
import com.gallarix.core.common.consts.PropertiesConsts;
import com.gallarix.core.daily_tasks.DailyTasksWorker;
import com.gallarix.core.device.properties.DevicePropertiesWorker;
import com.gallarix.core.mitm.MitmDetectionWorker;
import com.gallarix.core.odd.YaraRulesDownloadTask;
import com.gallarix.core.root.RootDetectionWorker;
import com.gallarix.di2.CoreComponentHolder;
import com.gallarix.di3.AppComponent;
import com.gallarix.core.shared.model.ArpRecord;
import com.gallarix.sdk.AppProtectSdk;
import com.gallarix.sdk.TestSdk;
import com.gallarix.sdk.keepalive.SdkKeepAliveWorker;
import com.gallarix.sdk.policy.SdkPolicyDownloadWorker;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The SDK's workers as WorkManager (or the SDK's own ManualWorkerFactory) builds them: each injects
 * itself from the running SDK's component and computes its outcome from the device state.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkersTest {
    private AppProtectSdk sdk;
    private AppComponent core;
    private Context context;
    private WorkManager workManager;

    @Before
    public void setUp() throws Exception {
        sdk = TestSdk.get();
        core = (AppComponent) CoreComponentHolder.getCoreComponent();
        context = core.context();
        // TestSdk gives each test a WorkManager that runs enqueued work at once, in the caller
        workManager = WorkManager.getInstance(context);
    }

    private WorkInfo run(Class<? extends ListenableWorker> worker, Data input) throws Exception {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(worker).setInputData(input).build();
        workManager.enqueue(request).getResult().get();
        ShadowLooper.idleMainLooper(); // the run's result is handed over on the main thread
        return workManager.getWorkInfoById(request.getId()).get();
    }

    private String stored(String key) {
        return core.devicePropertyDao().getByKey(key).value;
    }

    @Test
    public void devicePropertiesWorkerStoresTheSettingsItReads() throws Exception {
        Settings.System.putString(context.getContentResolver(), Settings.Global.ADB_ENABLED, "1");
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(false);

        assertEquals(WorkInfo.State.SUCCEEDED, run(DevicePropertiesWorker.class, Data.EMPTY).getState());

        assertEquals("1", stored("Settings.System.ADB_ENABLED:"));
        assertEquals("true", stored("NoScreenLockProtection"));
        assertEquals("false", stored("ArpPoisoning"));
    }

    @Test
    public void withoutTheDetectionLibraryRootAndMitmWorkersReportNothing() throws Exception {
        // the library (an encrypted data.dex asset) is not in this build: neither worker scans
        assertEquals(WorkInfo.State.SUCCEEDED, run(RootDetectionWorker.class, Data.EMPTY).getState());
        assertEquals(WorkInfo.State.SUCCEEDED, run(MitmDetectionWorker.class, Data.EMPTY).getState());

        for (PropertiesConsts.RootIndicator indicator : PropertiesConsts.RootIndicator.values()) {
            assertNull(core.devicePropertyDao().getByKey(indicator.name()));
        }
    }

    @Test
    public void appListWorkerRecordsTheInstalledAppsAndBroadcastsOnlyTheFirstScan() throws Exception {
        File apk = new File(context.getCacheDir(), "first-scan.apk");
        Files.write(apk.toPath(), "apk".getBytes());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.first";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(core.packageManager()).installPackage(info);

        List<Intent> firstScanBroadcasts = new ArrayList<>();
        TestSdk.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                firstScanBroadcasts.add(intent);
            }
        }, new IntentFilter("com.velrino.app_protect.action.FIRST_SCAN_COMPLETED"), Context.RECEIVER_NOT_EXPORTED);

        // as the SDK's own scan runs it: built by ManualWorkerFactory, run without WorkManager
        AppListProcessorWorker worker = new ManualWorkerFactory(context).createWorker(AppListProcessorWorker.class);
        assertTrue(worker.executeWork(Data.EMPTY) instanceof ListenableWorker.Result.Success);
        ShadowLooper.idleMainLooper();

        assertNotNull(core.appScanner().getStoredAppByPackageName("com.example.first"));
        assertTrue(sdk.isFirstScanCompleted());
        assertEquals(1, firstScanBroadcasts.size());

        // a later run is a full scan, not the first: no second broadcast
        new ManualWorkerFactory(context).createWorker(AppListProcessorWorker.class).executeWork(Data.EMPTY);
        ShadowLooper.idleMainLooper();
        assertEquals(1, firstScanBroadcasts.size());
    }

    @Test
    public void dailyTasksClearOldDataAndRetryATaskTheServerRefused() throws Exception {
        ArpRecord old = new ArpRecord();
        old.setSsid("old");
        old.setBssid("b");
        old.setGatewayIp("10.0.0.1");
        old.setLastUpdate(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30));
        core.arpTable().insertRecord(old);

        assertEquals(WorkInfo.State.SUCCEEDED, run(DailyTasksWorker.class, Data.EMPTY).getState());
        assertNull(core.arpTable().findRecord("old", "b", "10.0.0.1"));

        // the Yara rules download is refused (403): a run of that task alone asks to be retried
        WorkInfo retried = run(DailyTasksWorker.class, DailyTasksWorker.buildInputData(
                Collections.singletonList(YaraRulesDownloadTask.class)));
        assertEquals(WorkInfo.State.ENQUEUED, retried.getState());
        assertEquals(1, retried.getRunAttemptCount());
    }

    @Test
    public void sdkWorkersReachTheServerWhichRefusesTheKey() throws Exception {
        while (TestSdk.server().takeRequest(0, TimeUnit.SECONDS) != null) {
            // drop what the SDK sent before
        }
        assertEquals(WorkInfo.State.SUCCEEDED, run(SdkKeepAliveWorker.class, Data.EMPTY).getState());

        RecordedRequest request = TestSdk.server().takeRequest(0, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertTrue(request.getPath(), request.getPath().endsWith("/v2/keep-alive"));
        // the refused policy download fails the configuration
        assertEquals(WorkInfo.State.FAILED, run(SdkPolicyDownloadWorker.class, Data.EMPTY).getState());
        assertNotNull(TestSdk.server().takeRequest(0, TimeUnit.SECONDS));
    }
}
