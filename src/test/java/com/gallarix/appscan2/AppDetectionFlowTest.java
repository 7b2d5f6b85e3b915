package com.gallarix.appscan2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import androidx.work.WorkManager;

import com.gallarix.applist.HostUserAgentProvider;
import com.gallarix.appscan.AppRecord;
import com.gallarix.appscan.BulkDetector;
import com.gallarix.appscan.BulkListener;
import com.gallarix.core.app_manager.AppListScanResult;
import com.gallarix.core.common.utils.SdkNetworkUtils;
import com.gallarix.core.model.policy.PolicyGroupItem;
import com.gallarix.core.model.policy.PolicyMitigationItem;
import com.gallarix.core.policy.AppThreatFactorsSyncer;
import com.gallarix.core.policy.enums.ThreatType;
import com.gallarix.core.shared.model.AppThreatFactorsDetails;
import com.gallarix.core.shared.model.BasicThreatModel;
import com.gallarix.database2.AppDatabaseManager;
import com.gallarix.json.JsonConverter;
import com.gallarix.network2.MitmDetectionFlowTest;
import com.gallarix.policy.threat.PolicyThreatDetector;
import com.gallarix.preferences.ConfigPersistenceManager.BooleanConfigKey;
import com.gallarix.preferences.ConfigPersistenceManager.IntConfigKey;
import com.gallarix.preferences.ConfigPersistenceManager.LongConfigKey;
import com.gallarix.root.PackageInspector;
import com.gallarix.root.ThreatRepositoryImpl;
import com.gallarix.settings.SdkConfig;
import com.gallarix.threatfactors.AppThreatFactorsUtils;
import com.gallarix.threats2.ThreatRepository;
import com.gallarix.threats2.ThreatScanResultHandler;
import com.gallarix.work.ManualWorkerFactory;
import com.gallarix.work.WorkScheduler;
import com.gallarix.worker.WorkerStatsTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppDetectionFlowTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PackageManager pm = app.getPackageManager();
    private final ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
    private final List<String> changes = new ArrayList<>();
    private SdkConfig config;
    private AppAnalysisHandler handler;
    private AppThreatFactorsUtils factors;
    private HostUserAgentProvider checker;

    @Before
    public void setUp() {
        config = new SdkConfig(app, app.getSharedPreferences("sdk", 0), null);
        AppDatabaseManager db = new AppDatabaseManager(app, () -> null);
        SdkNetworkUtils networkUtils = new SdkNetworkUtils(null, null, null, null, null, null, cm, null, config, null, null);
        checker = new HostUserAgentProvider(app, cm, config, pm, null, networkUtils);
        ThreatRepository threats = new ThreatRepository(config, checker, new ThreatRepositoryImpl(db, new JsonConverter()), pm);
        factors = new AppThreatFactorsUtils(config);
        ThreatScanResultHandler processor = new ThreatScanResultHandler(threats, db.getDevicePropertyDao(), new PackageInspector(pm), checker, config) {
            @Override public void onThreatsChanged(ThreatType type, List<BasicThreatModel> added,
                                                   List<android.util.Pair<BasicThreatModel, BasicThreatModel>> updated,
                                                   List<BasicThreatModel> removed) {
                added.forEach(t -> changes.add("new " + t.getThreatId() + " " + t.getGroups()));
                removed.forEach(t -> changes.add("removed " + t.getThreatId()));
            }
            @Override public void onThreatFound(BasicThreatModel threat) { }
            @Override public void onNewApplicationThreats(List<BasicThreatModel> threats) { }
            @Override public boolean hasOtherChanges(BasicThreatModel a, BasicThreatModel b) { return false; }
            @Override public boolean hasDetailChanges(BasicThreatModel a, BasicThreatModel b) { return false; }
        };
        db.getPolicyMitigationDao().sync(List.of(new PolicyMitigationItem("SMS_FRAUD", "fraud")));
        db.getPolicyGroupDao().syncGroups(List.of(new PolicyGroupItem("fraud", "Sends premium SMS")));
        handler = AppAnalysisHandlerFactory.newInstance(networkUtils, config,
                new PolicyThreatDetector(db.getPolicyMitigationDao(), db.getPolicyGroupDao(), threats, checker, config),
                new AppThreatFactorsSyncer(new JsonConverter(), config, null, null, null, null, factors),
                factors, processor, threats);
    }

    private AppRecord install(String packageName, String hash) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(pm).installPackage(info);
        return new AppRecord(packageName, "1", hash, packageName, new File(packageName + ".apk"), null, 0, 0,
                Collections.emptyList(), 0);
    }

    @Test
    public void offlineScanReportsAppsWhoseStoredFactorsThePolicyMitigatesAndForgetsThemOnUninstall() {
        shadowOf(cm).setActiveNetworkInfo(null);
        factors.saveThreatFactors(new AppThreatFactorsDetails("bad", "SMS_FRAUD"), "com.bad", 1L, false);
        factors.saveThreatFactors(new AppThreatFactorsDetails("ok"), "com.ok", 1L, false);
        AppRecord bad = install("com.bad", "bad");

        handler.checkAppList(new AppListScanResult(List.of(bad, install("com.ok", "ok"))));
        assertEquals(List.of("new bad {fraud=Sends premium SMS}"), changes);
        assertTrue(config.getLong(LongConfigKey.LAST_APP_SCAN_TIME_IN_MILLIS) > 0);

        shadowOf(pm).deletePackage("com.bad");
        AppListScanResult removal = new AppListScanResult(new ArrayList<>());
        removal.setDiffs(new ArrayList<>(), new ArrayList<>(), List.of(bad));
        handler.onAppUninstalled(removal);
        assertEquals("removed bad", changes.get(1));
    }

    @Test
    public void appEventBurstHoldsSingleJobsUntilQuietThenSchedulesOneListScan() throws Exception {
        WorkManager workManager = MitmDetectionFlowTest.newWorkManager(app);
        WorkScheduler scheduler = new WorkScheduler(() -> workManager, new WorkerStatsTracker(), new ManualWorkerFactory(app));
        config.setInt(IntConfigKey.BULK_COUNT_THRESHOLD, 2);
        config.setBoolean(BooleanConfigKey.BULK_INSTALLATION_ALERT_ENABLED, true);
        BulkListener listener = new BulkListener() {
            @Override public void onBulkDetected() { changes.add("bulk ended"); }
            @Override public void onBulkReset() { changes.add("bulk alert"); }
        };
        BulkDetector bulk = new BulkDetector(config, listener, new AppListProcessorManager(app, checker, scheduler),
                new Handler(Looper.getMainLooper()));

        bulk.onAppEvent();
        bulk.onAppEvent();
        assertFalse(bulk.isBulkModeActive());
        bulk.onAppEvent();
        assertTrue(bulk.isBulkModeActive());
        // a further event a minute later keeps bulk mode for two more quiet minutes
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        bulk.onAppEvent();
        ShadowLooper.idleMainLooper(119, TimeUnit.SECONDS);
        assertTrue(bulk.isBulkModeActive());
        assertTrue(workManager.getWorkInfosForUniqueWork("OneTime_AppListProcessorWorker").get().isEmpty());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(bulk.isBulkModeActive());
        assertEquals(List.of("bulk alert", "bulk alert", "bulk ended"), changes);
        assertEquals(1, workManager.getWorkInfosForUniqueWork("OneTime_AppListProcessorWorker").get().size());
    }
}
