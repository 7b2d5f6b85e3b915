package com.gallarix.network2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.Processor;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.gallarix.core.common.utils.SdkNetworkUtils;
import com.gallarix.applist.HostUserAgentProvider;
import com.gallarix.database2.AppDatabaseManager;
import com.gallarix.deviceproperties.DevicePropertiesScheduler;
import com.gallarix.events.DeviceEventDispatcher;
import com.gallarix.events.DeviceEventListener;
import com.gallarix.events.DeviceEventSource;
import com.gallarix.network.ConnectivityChangeHandler;
import com.gallarix.network.NetworkChangeBulkDetector;
import com.gallarix.network.NetworkChangeListener;
import com.gallarix.preferences.ConfigPersistenceManager.LongConfigKey;
import com.gallarix.preferences.ConfigPersistenceManager.StringConfigKey;
import com.gallarix.root.ArpTable;
import com.gallarix.root.CacheFileManager;
import com.gallarix.root.SecurityChecker;
import com.gallarix.sdk.AppProtectDetectionSettings;
import com.gallarix.settings.SdkConfig;
import com.gallarix.work.ManualWorkerFactory;
import com.gallarix.work.WorkScheduler;
import com.gallarix.worker.WorkerStatsTracker;
import com.gallarix.testing.PlainTextCipher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MitmDetectionFlowTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
    private final WorkManager workManager = newWorkManager(app);
    private final WorkScheduler scheduler = new WorkScheduler(() -> workManager, new WorkerStatsTracker(), new ManualWorkerFactory(app));
    private SdkConfig config;
    private SdkNetworkUtils networkUtils;
    private DevicePropertiesScheduler properties;
    private SecurityChecker checker;

    @Before
    public void setUp() {
        config = new SdkConfig(app, app.getSharedPreferences("sdk", 0), PlainTextCipher.INSTANCE);
        AppDatabaseManager db = new AppDatabaseManager(app, () -> null);
        networkUtils = new SdkNetworkUtils(null, null, null, app.getSystemService(WifiManager.class), null,
                new ArpTable(db.getDeviceDao()), cm, null, config, null, null);
        properties = new DevicePropertiesScheduler(config, db.getDevicePropertyDao(), scheduler, new CacheFileManager(app));
        checker = new HostUserAgentProvider(app, cm, config, app.getPackageManager(), null, networkUtils);
    }

    /** A real WorkManager without schedulers: requests stay enqueued (the SDK's workers need its component). */
    public static WorkManager newWorkManager(Application app) {
        Executor direct = Runnable::run;
        Configuration conf = new Configuration.Builder().setExecutor(direct).setTaskExecutor(direct).build();
        WorkManagerTaskExecutor tasks = new WorkManagerTaskExecutor(direct);
        WorkDatabase db = WorkDatabase.create(app, direct, true);
        return new WorkManagerImpl(app, conf, tasks, db, Collections.emptyList(),
                new Processor(app, conf, tasks, db, Collections.emptyList()));
    }

    private MitmDetector newDetector() {
        return MitmDetectorFactory.newInstance(config, properties, networkUtils, scheduler, checker);
    }

    private void connectWifi(int security) {
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).setTransportInfo(new WifiInfo.Builder().setCurrentSecurityType(security).build());
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    private List<WorkInfo> work(String uniqueName) throws Exception {
        return workManager.getWorkInfosForUniqueWork(uniqueName).get();
    }

    /** The properties handed to DevicePropertiesWorker, as their JSON cache files hold them. */
    private String reported() throws Exception {
        StringBuilder all = new StringBuilder();
        for (File f : app.getCacheDir().listFiles((d, n) -> n.startsWith("DeviceProps-"))) all.append(Files.readString(f.toPath()));
        return all.toString();
    }

    @Test
    public void wifiSchedulesMitmWorkAndLosingItReportsNoMitm() throws Exception {
        connectWifi(WifiInfo.SECURITY_TYPE_PSK);
        MitmDetector detector = newDetector();
        detector.invalidateDetection("BACKGROUND_ALL", null);
        assertEquals(1, work("Periodic_MitmDetectionWorker").size());
        detector.invalidateDetection("BACKGROUND_ALL", null);
        assertEquals(1, work("OneTime_MitmDetectionWorker").size());

        shadowOf(cm).setActiveNetworkInfo(null);
        detector.invalidateDetection("BACKGROUND_ALL", null);
        assertEquals(WorkInfo.State.CANCELLED, work("Periodic_MitmDetectionWorker").get(0).getState());
        // every special property and the captive portal are reported clean
        String json = reported();
        for (String name : new String[]{"ArpPoisoning", "SSLStripping", "MitmTLSDowngrade", "Captive"}) {
            assertTrue(json, json.contains("\"key\":\"" + name + "\",\"value\":\"false\""));
        }
    }

    @Test
    public void connectivityChangeChecksOnlyInBackgroundEventModeAfterTheGracePeriodAndKeepsTheSchedule() throws Exception {
        connectWifi(WifiInfo.SECURITY_TYPE_PSK);
        config.setSetting(SdkConfig.SettingKey.NETWORK_DETECTION_SETTINGS, AppProtectDetectionSettings.BACKGROUND_SCHEDULED);
        newDetector().invalidateDetection("onConnectivityChange", null);
        config.setSetting(SdkConfig.SettingKey.NETWORK_DETECTION_SETTINGS, AppProtectDetectionSettings.BACKGROUND_EVENTS);
        config.setLong(LongConfigKey.MITM_CONNECTIVITY_CHANGE_TIMESTAMP, System.currentTimeMillis() + 60_000);
        newDetector().invalidateDetection("onConnectivityChange", null);
        assertEquals(0, work("Periodic_MitmDetectionWorker").size());

        config.setLong(LongConfigKey.MITM_CONNECTIVITY_CHANGE_TIMESTAMP, System.currentTimeMillis() - 1);
        newDetector().invalidateDetection("onConnectivityChange", null);
        Object first = work("Periodic_MitmDetectionWorker").get(0).getId();
        // a later setup keeps the running schedule unless the interval itself changed
        newDetector().invalidateDetection("BACKGROUND_ALL", Collections.singleton("other_setting"));
        assertEquals(first, work("Periodic_MitmDetectionWorker").get(0).getId());
        newDetector().invalidateDetection("BACKGROUND_ALL", Collections.singleton(LongConfigKey.MITM_SCHEDULE_INTERVAL.getKey()));
        assertTrue(work("Periodic_MitmDetectionWorker").stream().anyMatch(w -> !w.getId().equals(first)));
    }

    @Test
    public void burstOfNetworkCallbacksIsHandledOnceAfterItSettles() throws Exception {
        shadowOf(cm).setActiveNetworkInfo(null);
        MitmDetector detector = newDetector();
        List<Object> seen = new ArrayList<>();
        DeviceEventDispatcher events = new DeviceEventDispatcher(app, config, null, properties, checker, null, null,
                detector, null, null, null, null, null);
        events.addListener(new DeviceEventListener() {
            @Override public void onEvent(DeviceEventSource.Event event) { seen.add(event); }
            @Override public void onComponentsChanged(boolean activated, Set<String> changes) { }
        });
        ConnectivityListener restored = (ConnectivityListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ConnectivityListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onNetworkChanged")) seen.add(((NetworkInfo) args[0]).getType());
                    return null;
                });
        NetworkChangeListener listener = new NetworkChangeListener(app, checker, networkUtils, cm, new NetworkChangeBulkDetector(
                new ConnectivityChangeHandler(config, networkUtils, cm, detector, events, restored, properties)));
        listener.register();

        // an open Wi-Fi network comes up, and callbacks keep arriving at 0, 0.5, 1 and 1.5 s
        connectWifi(WifiInfo.SECURITY_TYPE_OPEN);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0101A8C0; // 192.168.1.1
        shadowOf(app.getSystemService(WifiManager.class)).setDhcpInfo(dhcp);
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        for (int i = 0; i < 4; i++) {
            callback.onAvailable(cm.getActiveNetwork());
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS); // 3.4 s: still settling
        assertTrue(seen.isEmpty());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // 2 s after the last callback

        assertEquals(List.of(DeviceEventSource.Event.CONNECTIVITY_CHANGED, ConnectivityManager.TYPE_WIFI), seen);
        assertEquals(1, work("Periodic_MitmDetectionWorker").size());
        assertEquals("192.168.1.1", config.getString(StringConfigKey.LAST_WIFI_DEFAULT_GATEWAY_IP));
        assertTrue(reported().contains("\"key\":\"WifiInsecureStatus\",\"value\":\"true\""));
        listener.unregister();
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }
}
