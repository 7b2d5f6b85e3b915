package com.gallarix.injection;

import com.gallarix.api.GatewayApi;
import com.gallarix.api.ThreatApi;
import com.gallarix.appscan.BulkListener;
import com.gallarix.core.common.http.IHttpClient;
import com.gallarix.core.common.utils.ITrackerUtils;
import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.core.common.work.BaseWorker;
import com.gallarix.core.daily_tasks.DailyTask;
import com.gallarix.dexloader.DexKeyRetriever;
import com.gallarix.events.DeviceEventSource;
import com.gallarix.http2.TimeOutAwareClient;
import com.gallarix.clear.ClearJob;
import com.gallarix.network2.ConnectivityListener;
import com.gallarix.network2.MitmDetectorBase;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.properties.DevicePropertyCollector;
import com.gallarix.root.ScanResultListener;
import com.gallarix.root.SecurityChecker;
import com.gallarix.root.ThreatDetectorBase;
import com.gallarix.root.ThreatRepository;
import com.gallarix.threats2.ThreatScanResultHandler;
import com.gallarix.backoff.ApkUpdateHandler;
import java.util.List;

/**
 * The SDK-side objects that the core component depends on. DelegatingSdkComponent implements it
 * by forwarding to the SDK's component.
 */
public interface AppSubcomponent {
    ThreatDetectorBase getThreatDetector();

    List<ClearJob> getClearJobs();

    Class<? extends BaseWorker> getWorkerClass();

    IHttpClient getHttpClient();

    BulkListener getBulkListener();

    ThreatRepository getThreatRepository();

    DeviceEventSource getDeviceEventSource();

    ThreatScanResultHandler getThreatScanResultHandler();

    DexKeyRetriever getDexKeyRetriever();

    MitmDetectorBase getMitmDetector();

    ITrackerUtils getTrackerUtils();

    ConnectivityListener getConnectivityListener();

    NetworkUtils getNetworkUtils();

    SecurityChecker getSecurityChecker();

    ApkUpdateHandler getApkUpdateHandler();

    ThreatApi getThreatApi();

    ConfigPersistenceManager getConfigPersistenceManager();

    ScanResultListener getScanResultListener();

    List<DailyTask> getDailyTasks();

    GatewayApi getGatewayApi();

    TimeOutAwareClient getTimeOutAwareClient();

    List<DevicePropertyCollector> getDevicePropertyCollectors();
}
