package com.gallarix.di;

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
import com.gallarix.injection.AppSubcomponent;
import com.gallarix.clear.ClearJob;
import com.gallarix.network2.ConnectivityListener;
import com.gallarix.network2.MitmDetectorBase;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.properties.DevicePropertyCollector;
import com.gallarix.root.ScanResultListener;
import com.gallarix.root.SecurityChecker;
import com.gallarix.root.ThreatDetectorBase;
import com.gallarix.root.ThreatRepository;
import com.gallarix.sdk.AppProtectSdk;
import com.gallarix.threats2.ThreatScanResultHandler;
import com.gallarix.backoff.ApkUpdateHandler;

import java.util.List;

public class DelegatingSdkComponent implements AppSubcomponent {

    private final AppProtectSdk app;

    /**
     * Only stores the SDK reference; nothing is resolved here, so construction succeeds even if
     * the app component is not built yet.
     */
    public DelegatingSdkComponent(AppProtectSdk app) {
        this.app = app;
    }

    /**
     * Asks the SDK for its app component each time, so later component replacements are seen, but
     * every getter fails if the component is not available when called.
     */
    private AppSubcomponent getDelegate() {
        return app.getSdkComponent().getSdkComponent();
    }

    /**
     * Every override below forwards to the delegate with no caching or changes, so results carry
     * whatever scoping the real subcomponent gives.
     */
    @Override
    public ThreatDetectorBase getRepository() {
        return getDelegate().getRepository();
    }

    @Override
    public List<ClearJob> getRules() {
        return getDelegate().getRules();
    }

    @Override
    public Class<? extends BaseWorker> getWorkerClass() {
        return getDelegate().getWorkerClass();
    }

    @Override
    public IHttpClient getHttpClient() {
        return getDelegate().getHttpClient();
    }

    @Override
    public BulkListener getFeatureFlags() {
        return getDelegate().getFeatureFlags();
    }

    @Override
    public ThreatRepository getLocalConfig() {
        return getDelegate().getLocalConfig();
    }

    @Override
    public DeviceEventSource getRecorder() {
        return getDelegate().getRecorder();
    }

    @Override
    public ThreatScanResultHandler getStore() {
        return getDelegate().getStore();
    }

    @Override
    public DexKeyRetriever getSettingsProvider() {
        return getDelegate().getSettingsProvider();
    }

    @Override
    public MitmDetectorBase getEventQueue() {
        return getDelegate().getEventQueue();
    }

    @Override
    public ITrackerUtils getTrackerUtils() {
        return getDelegate().getTrackerUtils();
    }

    @Override
    public ConnectivityListener getSettingsBundle() {
        return getDelegate().getSettingsBundle();
    }

    @Override
    public NetworkUtils getNetworkUtils() {
        return getDelegate().getNetworkUtils();
    }

    @Override
    public SecurityChecker getPolicy() {
        return getDelegate().getPolicy();
    }

    @Override
    public ApkUpdateHandler getDetectionReporter() {
        return getDelegate().getDetectionReporter();
    }

    @Override
    public ThreatApi getTaskRunner() {
        return getDelegate().getTaskRunner();
    }

    @Override
    public ConfigPersistenceManager getJobCollector() {
        return getDelegate().getJobCollector();
    }

    @Override
    public ScanResultListener getKeyStore() {
        return getDelegate().getKeyStore();
    }

    @Override
    public List<DailyTask> getDailyTasks() {
        return getDelegate().getDailyTasks();
    }

    @Override
    public GatewayApi getTimer() {
        return getDelegate().getTimer();
    }

    @Override
    public TimeOutAwareClient getEventSink() {
        return getDelegate().getEventSink();
    }

    @Override
    public List<DevicePropertyCollector> getUploaders() {
        return getDelegate().getUploaders();
    }
}
