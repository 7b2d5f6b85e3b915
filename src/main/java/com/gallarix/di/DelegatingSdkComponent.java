/*
 * Implements AppSubcomponent by forwarding every getter to the subcomponent reached through the
 * AppProtectSdk instance given at construction. The delegate is looked up again on each call
 * rather than stored. This object can therefore be created before the SDK has built its component,
 * and every later call follows whatever subcomponent the SDK returns at that moment. No getter
 * adds logic of its own; every result, including the clear-job, daily-task and
 * device-property-collector lists, comes straight from the delegate.
 */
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

    /**
     * The only state; held for the life of this object and used solely to reach the delegate.
     */
    private final AppProtectSdk app;

    /**
     * Only stores the reference, so construction performs no lookup into the SDK.
     */
    public DelegatingSdkComponent(AppProtectSdk app) {
        this.app = app;
    }

    /**
     * Two-step lookup performed on each getter call: the SDK's component, then its
     * AppSubcomponent. A getter therefore needs the SDK's component to be available when the
     * getter is called, not when this object was built.
     */
    private AppSubcomponent getDelegate() {
        return app.getSdkComponent().getSdkComponent();
    }

    @Override
    public ThreatDetectorBase getThreatDetector() {
        // Like every getter below, this is one delegate lookup plus one forwarded call with no
        // caching, so two calls may reach different subcomponents if the SDK's component is
        // replaced in between.
        return getDelegate().getThreatDetector();
    }

    @Override
    public List<ClearJob> getClearJobs() {
        return getDelegate().getClearJobs();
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
    public BulkListener getBulkListener() {
        return getDelegate().getBulkListener();
    }

    @Override
    public ThreatRepository getThreatRepository() {
        return getDelegate().getThreatRepository();
    }

    @Override
    public DeviceEventSource getDeviceEventSource() {
        return getDelegate().getDeviceEventSource();
    }

    @Override
    public ThreatScanResultHandler getThreatScanResultHandler() {
        return getDelegate().getThreatScanResultHandler();
    }

    @Override
    public DexKeyRetriever getDexKeyRetriever() {
        return getDelegate().getDexKeyRetriever();
    }

    @Override
    public MitmDetectorBase getMitmDetector() {
        return getDelegate().getMitmDetector();
    }

    @Override
    public ITrackerUtils getTrackerUtils() {
        return getDelegate().getTrackerUtils();
    }

    @Override
    public ConnectivityListener getConnectivityListener() {
        return getDelegate().getConnectivityListener();
    }

    @Override
    public NetworkUtils getNetworkUtils() {
        return getDelegate().getNetworkUtils();
    }

    @Override
    public SecurityChecker getSecurityChecker() {
        return getDelegate().getSecurityChecker();
    }

    @Override
    public ApkUpdateHandler getApkUpdateHandler() {
        return getDelegate().getApkUpdateHandler();
    }

    @Override
    public ThreatApi getThreatApi() {
        return getDelegate().getThreatApi();
    }

    @Override
    public ConfigPersistenceManager getConfigPersistenceManager() {
        return getDelegate().getConfigPersistenceManager();
    }

    @Override
    public ScanResultListener getScanResultListener() {
        return getDelegate().getScanResultListener();
    }

    @Override
    public List<DailyTask> getDailyTasks() {
        return getDelegate().getDailyTasks();
    }

    @Override
    public GatewayApi getGatewayApi() {
        return getDelegate().getGatewayApi();
    }

    @Override
    public TimeOutAwareClient getTimeOutAwareClient() {
        return getDelegate().getTimeOutAwareClient();
    }

    @Override
    public List<DevicePropertyCollector> getDevicePropertyCollectors() {
        return getDelegate().getDevicePropertyCollectors();
    }
}
