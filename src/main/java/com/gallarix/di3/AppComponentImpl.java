package com.gallarix.di3;

import okhttp3.Interceptor;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;

import androidx.work.WorkManager;

import com.velrino.odd.OnDeviceDetection;
import com.gallarix.actions.AppListAction;
import com.gallarix.actions.AppListAction_Factory;
import com.gallarix.actions.BasicAction_Factory;
import com.gallarix.actions.DeviceAction;
import com.gallarix.actions.DeviceAction_Factory;
import com.gallarix.actions.PackageAction;
import com.gallarix.actions.PackageAction_Factory;
import com.gallarix.actions.RootAction;
import com.gallarix.actions.RootAction_Factory;
import com.gallarix.api.ApiClient;
import com.gallarix.api.ApiConfig;
import com.gallarix.api.ApiGateway;
import com.gallarix.api.ApiGateway_Factory;
import com.gallarix.api.ApiService;
import com.gallarix.api.ServerApi;
import com.gallarix.api.UploadApi;
import com.gallarix.appdata.AppEntryDao;
import com.gallarix.appdata.AppRiskDao;
import com.gallarix.appinfo.AppInfoRepository;
import com.gallarix.appinfo.AppInfoRepository_Factory;
import com.gallarix.appinfo.AppInfoSource;
import com.gallarix.apps.ApkUpdateHandler;
import com.gallarix.apps.ApkUpdateHandler_Factory;
import com.gallarix.apps.ApkUpdateListener;
import com.gallarix.apps.AppListProcessor;
import com.gallarix.apps.AppListProcessor_Factory;
import com.gallarix.appscan2.AppAnalysisHandler;
import com.gallarix.appscan.AppAnalysisHandler_Factory;
import com.gallarix.appscan.AppScanScheduler;
import com.gallarix.appscan.AppScanScheduler_Factory;
import com.gallarix.auth.RequestSigner;
import com.gallarix.core.app_processor.AppListProcessorWorker;
import com.gallarix.core.app_processor.AppListProcessorWorker_MembersInjector;
import com.gallarix.core.common.http.IHttpClient;
import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.common.utils.CommonUtils_Factory;
import com.gallarix.core.common.utils.IMitmUtils;
import com.gallarix.core.common.utils.IRootDetection;
import com.gallarix.core.common.utils.ITrackerUtils;
import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.core.common.work.BaseWorker;
import com.gallarix.core.common.work.BaseWorker_MembersInjector;
import com.gallarix.core.components.receivers.ApkUpdateReceiver;
import com.gallarix.core.components.receivers.ApkUpdateReceiver_MembersInjector;
import com.gallarix.core.components.receivers.ConnectivityChangeReceiver;
import com.gallarix.core.components.receivers.ConnectivityChangeReceiver_MembersInjector;
import com.gallarix.core.daily_tasks.DailyTasksManager;
import com.gallarix.core.daily_tasks.DailyTasksWorker;
import com.gallarix.core.daily_tasks.DailyTasksWorker_MembersInjector;
import com.gallarix.core.device.properties.DevicePropertiesWorker;
import com.gallarix.core.device.properties.DevicePropertiesWorker_MembersInjector;
import com.gallarix.core.device.properties.PropertiesWorker_MembersInjector;
import com.gallarix.core.mitm.MitmDetectionWorker;
import com.gallarix.core.mitm.MitmDetectionWorker_MembersInjector;
import com.gallarix.core.policy.PolicyHandler;
import com.gallarix.core.policy.PolicyManager;
import com.gallarix.core.root.RootDetectionWorker;
import com.gallarix.core.root.RootDetectionWorker_MembersInjector;
import com.gallarix.dagger.internal.DoubleCheck;
import com.gallarix.dagger.internal.Preconditions;
import com.gallarix.dailytasks.DailyTasksManager_Factory;
import com.gallarix.database.DevicePropertyDao;
import com.gallarix.database.BasicThreatDao;
import com.gallarix.database.PolicyMitigationDao;
import com.gallarix.database.ScannedFilesDao;
import com.gallarix.dao.SettingsDao;
import com.gallarix.database.PolicyGroupDao;
import com.gallarix.dao.ThreatDao;
import com.gallarix.database2.AppDatabaseManager;
import com.gallarix.database2.AppDatabaseManagerFactory;
import com.gallarix.injection.AppSubcomponent;
import com.gallarix.detection.DetectionEngine;
import com.gallarix.detection.DetectionEngine_Factory;
import com.gallarix.detection.PolicyHandler_Factory;
import com.gallarix.detection.PolicyManager_Factory;
import com.gallarix.detection.WorkerLauncher;
import com.gallarix.detection.WorkerLauncher_Factory;
import com.gallarix.deviceproperties.DevicePropertiesScheduler;
import com.gallarix.device.DevicePropertiesScheduler_Factory;
import com.gallarix.di2.AltApiClientFactory;
import com.gallarix.di2.AltApiServiceFactory;
import com.gallarix.di2.ApiClientFactory;
import com.gallarix.di2.ApiServiceFactory;
import com.gallarix.di2.AppEntryDaoFactory;
import com.gallarix.di2.AppModule;
import com.gallarix.di2.AppRiskDaoFactory;
import com.gallarix.di2.ConfiguredOkHttpClientBuilderFactory;
import com.gallarix.di2.ConnectivityManagerFactory;
import com.gallarix.di2.ContextFactory;
import com.gallarix.di2.CoreModule;
import com.gallarix.di2.DatabaseMetaStoreFactory;
import com.gallarix.di2.DatabaseRecordStoreFactory;
import com.gallarix.di2.DatabaseStoreFactory;
import com.gallarix.di2.DefaultPreferencesFactory;
import com.gallarix.di2.DevicePropertyDaoFactory;
import com.gallarix.di2.BasicThreatDaoFactory;
import com.gallarix.di2.HandlerFactory;
import com.gallarix.di2.MitmUtilsFactory;
import com.gallarix.di2.NetworkInterceptorFactory;
import com.gallarix.di2.OkHttpClientBuilderFactory;
import com.gallarix.di2.OkHttpClientFactory;
import com.gallarix.di2.OnDeviceDetectionFactory;
import com.gallarix.di2.PackageManagerFactory;
import com.gallarix.di2.RootDetectionFactory;
import com.gallarix.di2.ServerApiFactory;
import com.gallarix.di2.SettingsDaoFactory;
import com.gallarix.di2.ThreatDaoFactory;
import com.gallarix.di2.TimeoutPreferencesFactory;
import com.gallarix.di2.UploadApiFactory;
import com.gallarix.di2.WifiManagerFactory;
import com.gallarix.di2.WorkManagerFactory;
import com.gallarix.dispatch.ActionDispatcher;
import com.gallarix.dispatch.ActionDispatcher_Factory;
import com.gallarix.events.EventHub;
import com.gallarix.events.EventHub_Factory;
import com.gallarix.execution.RunGuard;
import com.gallarix.execution.RunGuard_Factory;
import com.gallarix.info.InfoStore;
import com.gallarix.info.InfoStore_Factory;
import com.gallarix.listeners.PolicyListener;
import com.gallarix.listeners.ThreatListener;
import com.gallarix.dexloader.DexLoader;
import com.gallarix.loader.DexLoader_Factory;
import com.gallarix.loader.DexSource;
import com.gallarix.network.NetworkChangeBulkDetector;
import com.gallarix.network.NetworkChangeBulkDetectorFactory;
import com.gallarix.network.NetworkChangeListener;
import com.gallarix.network.NetworkChangeListenerFactory;
import com.gallarix.network.ConnectivityChangeHandler;
import com.gallarix.network.ConnectivityChangeHandlerFactory;
import com.gallarix.persistence.PersistenceManager;
import com.gallarix.persistence.PreferenceStore;
import com.gallarix.persistence.PreferenceStore_Factory;
import com.gallarix.plugins.Plugin;
import com.gallarix.plugins.PluginRegistry;
import com.gallarix.plugins.PluginRegistry_Factory;
import com.gallarix.properties.PropertiesCollector;
import com.gallarix.properties.PropertiesCollector_Factory;
import com.gallarix.receiver.ReceiverHandle;
import com.gallarix.receiver.ReceiverModule;
import com.gallarix.root.RootChecker;
import com.gallarix.root.RootChecker_Factory;
import com.gallarix.root.RootStatus;
import com.gallarix.root.RootStatus_Factory;
import com.gallarix.sdk.CoreManager;
import com.gallarix.sdk.CoreManager_Factory;
import com.gallarix.sdk.SessionInfo;
import com.gallarix.status.StatusCache;
import com.gallarix.status.StatusCache_Factory;
import com.gallarix.status.StatusReporter;
import com.gallarix.status.StatusReporter_Factory;
import com.gallarix.threats.ThreatStore;
import com.gallarix.threats.ThreatStore_Factory;
import com.gallarix.time.Clock;
import com.gallarix.time.Clock_Factory;
import com.gallarix.utils.AppUtils;
import com.gallarix.utils.ContextUtils;
import com.gallarix.utils.ContextUtils_Factory;
import com.gallarix.utils.DetectionUtils;
import com.gallarix.utils.DetectionUtils_Factory;
import com.gallarix.utils.DeviceUtils;
import com.gallarix.utils.PackageUtils;
import com.gallarix.utils.PackageUtils_Factory;
import com.gallarix.utils.PropertyReader;
import com.gallarix.utils.PropertyReader_Factory;
import com.gallarix.utils.SettingsUtils;
import com.gallarix.utils.SettingsUtils_Factory;
import com.gallarix.utils.ThreatUtils;
import com.gallarix.network2.MitmDetectorBase;
import com.gallarix.network2.ConnectivityListener;
import com.gallarix.network2.ArpPoisonDetector;
import com.gallarix.work.WorkConstraints;
import com.gallarix.work.WorkConstraints_Factory;
import com.gallarix.work.WorkScheduler;
import com.gallarix.work.WorkScheduler_Factory;
import com.gallarix.worker.WorkerInjector;
import com.gallarix.worker.WorkerModule;

import java.util.List;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Dagger component wiring the SDK's modules together with the dependencies
 * supplied by the host through {@link AppSubcomponent}.
 */
public final class AppComponentImpl implements AppComponent {

    /**
     * Kept for the entry methods that call AppModule's static provide methods directly, such as
     * context(), wifiManager(), packageManager() and the two preference methods, instead of going
     * through a provider field.
     */
    private final AppModule appModule;

    /**
     * Kept for the DAO entry methods and the HTTP builder entry method, which derive their result
     * from a shared instance on every call rather than storing one.
     */
    private final CoreModule coreModule;

    /**
     * The host component. The inner injectors read host-supplied objects straight from it, and
     * every read is checked for null.
     */
    private final AppSubcomponent appSubcomponent;

    private Provider<PropertyReader> propertyReaderProvider;

    private Provider<NetworkChangeBulkDetector> connectivityChangeHandlerProvider;

    private Provider<DevicePropertiesScheduler> devicePropertiesSchedulerProvider;

    private Provider<NetworkChangeListener> networkMonitorProvider;

    private Provider<IHttpClient> httpClientProvider;

    private Provider<CoreManager> coreManagerProvider;

    private Provider<OkHttpClient> okHttpClientProvider;

    private Provider<ApkUpdateListener> apkUpdateListenerProvider;

    private Provider<OkHttpClient.Builder> okHttpClientBuilderProvider;

    private Provider<Handler> handlerProvider;

    private Provider<OkHttpClient.Builder> configuredOkHttpClientBuilderProvider;

    private Provider<ApkUpdateHandler> apkUpdateHandlerProvider;

    private Provider<NetworkUtils> networkUtilsProvider;

    private Provider<StatusReporter> statusReporterProvider;

    private Provider<ConnectivityManager> connectivityManagerProvider;

    private Provider<IMitmUtils> mitmUtilsProvider;

    private Provider<Interceptor> networkInterceptorProvider;

    private Provider<IRootDetection> rootDetectionProvider;

    private Provider<ApiService> apiServiceProvider;

    private Provider<RootChecker> rootCheckerProvider;

    private Provider<SessionInfo> sessionInfoProvider;

    private Provider<ThreatUtils> threatUtilsProvider;

    private Provider<RequestSigner> requestSignerProvider;

    private Provider<AppInfoSource> appInfoSourceProvider;

    private Provider<ApiConfig> apiConfigProvider;

    private Provider<AppAnalysisHandler> appAnalysisHandlerProvider;

    private Provider<ApiGateway> apiGatewayProvider;

    private Provider<SharedPreferences> sharedPreferencesProvider;

    private Provider<DetectionUtils> detectionUtilsProvider;

    private Provider<PreferenceStore> preferenceStoreProvider;

    private Provider<DailyTasksManager> dailyTasksManagerProvider;

    private Provider<PolicyListener> policyListenerProvider;

    private Provider<PolicyManager> policyManagerProvider;

    private Provider<RootStatus> rootStatusProvider;

    private Provider<ThreatDao> threatDaoProvider;

    private Provider<ScannedFilesDao> recordStoreDaoProvider;

    private Provider<ThreatStore> threatStoreProvider;

    private Provider<ThreatListener> threatListenerProvider;

    private Provider<PackageAction> packageActionProvider;

    private Provider<AppListAction> appListActionProvider;

    private Provider<DeviceAction> deviceActionProvider;

    private Provider<RootAction> rootActionProvider;

    private Provider<Clock> clockProvider;

    private Provider<ActionDispatcher> actionDispatcherProvider;

    private Provider<Context> contextProvider;

    private Provider<PolicyHandler> policyHandlerProvider;

    private Provider<ITrackerUtils> trackerUtilsProvider;

    private Provider<RunGuard> runGuardProvider;

    private Provider<OnDeviceDetection> onDeviceDetectionProvider;

    private Provider<DexSource> dexSourceProvider;

    private Provider<DetectionEngine> detectionEngineProvider;

    private Provider<DexLoader> dexLoaderProvider;

    private Provider<AppDatabaseManager> databaseProvider;

    private Provider<EventHub> eventHubProvider;

    private Provider<SettingsDao> settingsDaoProvider;

    private Provider<PropertiesCollector> propertiesCollectorProvider;

    private Provider<SettingsUtils> settingsUtilsProvider;

    private Provider<InfoStore> infoStoreProvider;

    private Provider<StatusCache> statusCacheProvider;

    private Provider<ServerApi> serverApiProvider;

    private Provider<PersistenceManager> persistenceManagerProvider;

    private Provider<UploadApi> uploadApiProvider;

    private Provider<PackageManager> packageManagerProvider;

    private Provider<ApiService> altApiServiceProvider;

    private Provider<DeviceUtils> deviceUtilsProvider;

    private Provider<AppUtils> appUtilsProvider;

    private Provider<PackageUtils> packageUtilsProvider;

    private Provider<AppInfoRepository> appInfoRepositoryProvider;

    private Provider<AppEntryDao> appEntryDaoProvider;

    private Provider<CommonUtils> commonUtilsProvider;

    private Provider<AppRiskDao> appRiskDaoProvider;

    private Provider<ApiClient> apiClientProvider;

    private Provider<AppListProcessor> appListProcessorProvider;

    private Provider<ApiClient> altApiClientProvider;

    private Provider<WorkManager> workManagerProvider;

    private Provider<Class<? extends BaseWorker>> workerClassProvider;

    private Provider<com.gallarix.workstats.WorkerTracker> workerTrackerProvider;

    private Provider<WorkerLauncher> workerLauncherProvider;

    private Provider<WorkConstraints> workConstraintsProvider;

    private Provider<MitmDetectorBase> mitmAnalyzerProvider;

    private Provider<WorkScheduler> workSchedulerProvider;

    private Provider<List<Plugin>> pluginsProvider;

    private Provider<AppScanScheduler> appScanSchedulerProvider;

    private Provider<PluginRegistry> pluginRegistryProvider;

    private Provider<ContextUtils> contextUtilsProvider;

    private Provider<ConnectivityListener> reporterProvider;

    private Provider<DevicePropertyDao> devicePropertyDaoProvider;

    private Provider<ConnectivityChangeHandler> networkScannerProvider;

    /**
     * The fields are set before initialize() runs, although initialize() works only from the
     * parameters. The entry methods and inner injectors read the fields later.
     */
    private AppComponentImpl(AppModule contextModuleParam,
                             CoreModule coreModuleParam,
                             AppSubcomponent delegateParam) {
        this.appModule = contextModuleParam;
        this.coreModule = coreModuleParam;
        this.appSubcomponent = delegateParam;

        // Builds the whole provider graph here. Objects behind DoubleCheck providers are only
        // created on their first get().
        initialize(contextModuleParam, coreModuleParam, delegateParam);
    }

    /**
     * appModule and appSubcomponent must both be set on the Builder before build(), or build()
     * fails.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builds a new PropertyReader from the module's Context on every call. It is called once per
     * DevicePropertiesWorker injection, so each of those workers gets its own reader.
     */
    private PropertyReader createPropertyReader() {
        return new PropertyReader(ContextFactory.provideContext(this.appModule));
    }

    /**
     * Wires every provider field. Order matters here. Each factory receives the current value of
     * the provider fields passed to it, so a field must be assigned before any line that passes
     * it. Moving a line above its dependencies hands a null provider to that factory. Providers
     * wrapped in DoubleCheck yield one instance per component. The host-backed providers ask the
     * host again on every get().
     */
    private void initialize(final AppModule contextModuleParam,
                            final CoreModule coreModuleParam,
                            final AppSubcomponent delegateParam) {
        // One Clock per component. PolicyHandler and every WifiInfoCollector built for the MITM
        // worker share it.
        this.clockProvider = DoubleCheck.provider(Clock_Factory.create());
        this.contextProvider = ContextFactory.create(contextModuleParam);
        // This provider is host-backed, so every get() calls appSubcomponent.trackerUtils() again
        // and rejects a null result. It is assigned early because OnDeviceDetection, the database
        // and PolicyManager all take it.
        this.trackerUtilsProvider = new TrackerUtilsProvider(delegateParam);
        // A single OnDeviceDetection, shared by DetectionEngine and PolicyManager.
        this.onDeviceDetectionProvider = DoubleCheck.provider(OnDeviceDetectionFactory.create(contextModuleParam,
                contextProvider, trackerUtilsProvider));
        this.detectionEngineProvider = DoubleCheck.provider(DetectionEngine_Factory.create(onDeviceDetectionProvider));
        // A single database instance. Every DAO provider and every DAO entry method derives from
        // it, so all of them work on the same database.
        this.databaseProvider = DoubleCheck.provider(AppDatabaseManagerFactory.newFactory(contextProvider, trackerUtilsProvider));
        // Not wrapped in DoubleCheck, so the DAO is derived again whenever it is requested.
        // SettingsUtils is held in DoubleCheck and is built only once.
        this.settingsDaoProvider = SettingsDaoFactory.create(coreModuleParam, databaseProvider);
        this.settingsUtilsProvider = DoubleCheck.provider(SettingsUtils_Factory.create(settingsDaoProvider));
        this.statusCacheProvider = DoubleCheck.provider(StatusCache_Factory.create());
        // The host-backed PersistenceManager feeds most of the graph below. If the host returns
        // null, each consumer fails when it is first built, not here.
        this.persistenceManagerProvider = new PersistenceManagerProvider(delegateParam);
        this.packageManagerProvider = PackageManagerFactory.create(contextModuleParam, contextProvider);
        this.deviceUtilsProvider = new DeviceUtilsProvider(delegateParam);
        this.packageUtilsProvider = DoubleCheck.provider(PackageUtils_Factory.create(packageManagerProvider));
        this.appEntryDaoProvider = AppEntryDaoFactory.create(coreModuleParam, databaseProvider);
        this.appRiskDaoProvider = AppRiskDaoFactory.create(coreModuleParam, databaseProvider);
        // A single AppListProcessor, shared by AppListAction and by every AppListProcessorWorker.
        this.appListProcessorProvider = DoubleCheck.provider(AppListProcessor_Factory.create(persistenceManagerProvider,
                packageManagerProvider,
                deviceUtilsProvider,
                packageUtilsProvider,
                appEntryDaoProvider,
                appRiskDaoProvider));
        this.workManagerProvider = WorkManagerFactory.create(coreModuleParam, contextProvider);
        // A single WorkerTracker. WorkScheduler and the BaseWorker part of every injected worker
        // receive this same instance.
        this.workerTrackerProvider = DoubleCheck.provider(com.gallarix.workstats.WorkerTracker_Factory.create());
        this.workConstraintsProvider = DoubleCheck.provider(WorkConstraints_Factory.create(contextProvider));
        // A single WorkScheduler. The app scan, device properties, daily tasks, root status and
        // worker launch paths below all take it, so it must be assigned before any of them.
        this.workSchedulerProvider = DoubleCheck.provider(WorkScheduler_Factory.create(workManagerProvider,
                workerTrackerProvider,
                workConstraintsProvider));
        this.appScanSchedulerProvider = DoubleCheck.provider(AppScanScheduler_Factory.create(contextProvider,
                deviceUtilsProvider,
                workSchedulerProvider));
        this.contextUtilsProvider = DoubleCheck.provider(ContextUtils_Factory.create(contextProvider));
        this.devicePropertyDaoProvider = DevicePropertyDaoFactory.create(coreModuleParam, databaseProvider);
        this.propertyReaderProvider = PropertyReader_Factory.create(contextProvider);
        // Shared by ConnectivityChangeHandler and CoreManager. propertyReaderProvider is assigned just above
        // because this factory takes it.
        this.devicePropertiesSchedulerProvider = DoubleCheck.provider(DevicePropertiesScheduler_Factory.create(
                persistenceManagerProvider,
                devicePropertyDaoProvider,
                workSchedulerProvider,
                propertyReaderProvider));
        this.httpClientProvider = new HttpClientProvider(delegateParam);
        // The HTTP chain has three levels: one OkHttpClient, a builder derived from it, and a
        // configured builder derived from that builder. ServerApi, UploadApi and ApiClient take
        // the plain builder. ApiService, the alternate ApiService and the alternate ApiClient take
        // the configured one.
        this.okHttpClientProvider = DoubleCheck.provider(OkHttpClientFactory.create(coreModuleParam));
        this.okHttpClientBuilderProvider = OkHttpClientBuilderFactory.create(coreModuleParam, okHttpClientProvider);
        this.configuredOkHttpClientBuilderProvider = ConfiguredOkHttpClientBuilderFactory.create(coreModuleParam,
                okHttpClientBuilderProvider);
        this.networkUtilsProvider = new NetworkUtilsProvider(delegateParam);
        this.connectivityManagerProvider = ConnectivityManagerFactory.create(contextModuleParam, contextProvider);
        // The interceptor depends on ConnectivityManager, so connectivityManagerProvider is
        // assigned on the line above. This same interceptor provider feeds every API factory
        // below.
        this.networkInterceptorProvider = NetworkInterceptorFactory.create(coreModuleParam, connectivityManagerProvider);
        // Not wrapped in DoubleCheck, unlike the alternate ApiService further down. Its only
        // consumer here is ApiGateway, which is a singleton.
        this.apiServiceProvider = ApiServiceFactory.create(coreModuleParam,
                configuredOkHttpClientBuilderProvider,
                persistenceManagerProvider,
                networkUtilsProvider,
                deviceUtilsProvider,
                networkInterceptorProvider);
        this.sessionInfoProvider = new SessionInfoProvider(delegateParam);
        this.requestSignerProvider = new RequestSignerProvider(delegateParam);
        this.apiConfigProvider = new ApiConfigProvider(delegateParam);
        // ApiGateway combines four host-supplied objects with the ApiService built locally: the
        // IHttpClient, the session, the request signer and the API config.
        this.apiGatewayProvider = DoubleCheck.provider(ApiGateway_Factory.create(httpClientProvider,
                apiServiceProvider,
                sessionInfoProvider,
                requestSignerProvider,
                apiConfigProvider,
                networkUtilsProvider));
        // These are the timeout preferences, not the default ones. sharedPreferences() resolves
        // the same source, while defaultPreferences() resolves the default preferences.
        this.sharedPreferencesProvider = TimeoutPreferencesFactory.create(contextModuleParam, contextProvider);
        this.detectionUtilsProvider = DoubleCheck.provider(DetectionUtils_Factory.create(detectionEngineProvider));
        this.preferenceStoreProvider = DoubleCheck.provider(PreferenceStore_Factory.create(sharedPreferencesProvider,
                detectionUtilsProvider));
        // A single DailyTasksManager, shared by PolicyManager, CoreManager and every
        // DailyTasksWorker.
        this.dailyTasksManagerProvider = DoubleCheck.provider(DailyTasksManager_Factory.create(workSchedulerProvider));
        this.policyListenerProvider = new PolicyListenerProvider(delegateParam);
        this.policyManagerProvider = DoubleCheck.provider(PolicyManager_Factory.create(dailyTasksManagerProvider,
                persistenceManagerProvider,
                onDeviceDetectionProvider,
                trackerUtilsProvider,
                policyListenerProvider));
        // A single RootStatus, shared by RootAction, RootChecker, CoreManager and every
        // RootDetectionWorker.
        this.rootStatusProvider = DoubleCheck.provider(RootStatus_Factory.create(persistenceManagerProvider,
                workSchedulerProvider));
        this.threatDaoProvider = ThreatDaoFactory.create(coreModuleParam, databaseProvider);
        this.recordStoreDaoProvider = DatabaseRecordStoreFactory.create(coreModuleParam, databaseProvider);
        this.threatStoreProvider = DoubleCheck.provider(ThreatStore_Factory.create(threatDaoProvider,
                persistenceManagerProvider,
                recordStoreDaoProvider));
        this.threatListenerProvider = new ThreatListenerProvider(delegateParam);
        // The four action providers are unscoped. Only the ActionDispatcher that takes them is a
        // singleton.
        this.packageActionProvider = PackageAction_Factory.create(packageUtilsProvider);
        this.appListActionProvider = AppListAction_Factory.create(appListProcessorProvider);
        this.deviceActionProvider = DeviceAction_Factory.create(contextUtilsProvider);
        this.rootActionProvider = RootAction_Factory.create(persistenceManagerProvider, rootStatusProvider);
        // BasicAction_Factory.create() is passed inline because no other consumer takes it.
        this.actionDispatcherProvider = DoubleCheck.provider(ActionDispatcher_Factory.create(deviceUtilsProvider,
                packageActionProvider,
                BasicAction_Factory.create(),
                appListActionProvider,
                deviceActionProvider,
                rootActionProvider));
        // PolicyHandler needs the threat store, action dispatcher and policy manager built above.
        // AppAnalysisHandler later takes this same instance.
        this.policyHandlerProvider = DoubleCheck.provider(PolicyHandler_Factory.create(clockProvider,
                persistenceManagerProvider,
                threatListenerProvider,
                policyManagerProvider,
                trackerUtilsProvider,
                actionDispatcherProvider,
                threatStoreProvider));
        // One RunGuard for the component. The MITM, device properties, root detection and app list
        // workers all receive this instance, so anything it tracks is shared across those worker
        // types.
        this.runGuardProvider = DoubleCheck.provider(RunGuard_Factory.create());
        this.dexSourceProvider = new DexSourceProvider(delegateParam);
        // A single DexLoader, shared by the MITM and root detection utility factories and by the
        // MITM and root detection workers.
        this.dexLoaderProvider = DoubleCheck.provider(DexLoader_Factory.create(contextProvider,
                persistenceManagerProvider,
                deviceUtilsProvider,
                dexSourceProvider));
        this.eventHubProvider = DoubleCheck.provider(EventHub_Factory.create());
        this.propertiesCollectorProvider = DoubleCheck.provider(PropertiesCollector_Factory.create());
        this.infoStoreProvider = DoubleCheck.provider(InfoStore_Factory.create());
        this.serverApiProvider = DoubleCheck.provider(ServerApiFactory.create(coreModuleParam,
                okHttpClientBuilderProvider,
                deviceUtilsProvider,
                networkInterceptorProvider));
        this.uploadApiProvider = DoubleCheck.provider(UploadApiFactory.create(coreModuleParam,
                okHttpClientBuilderProvider,
                deviceUtilsProvider,
                networkInterceptorProvider));
        this.altApiServiceProvider = DoubleCheck.provider(AltApiServiceFactory.create(coreModuleParam,
                configuredOkHttpClientBuilderProvider,
                networkUtilsProvider,
                deviceUtilsProvider,
                networkInterceptorProvider));
        this.appUtilsProvider = new AppUtilsProvider(delegateParam);
        this.appInfoRepositoryProvider = DoubleCheck.provider(AppInfoRepository_Factory.create(persistenceManagerProvider,
                deviceUtilsProvider,
                appUtilsProvider,
                packageManagerProvider));
        this.commonUtilsProvider = DoubleCheck.provider(CommonUtils_Factory.create(contextProvider));
        this.apiClientProvider = DoubleCheck.provider(ApiClientFactory.create(coreModuleParam,
                okHttpClientBuilderProvider,
                networkUtilsProvider,
                deviceUtilsProvider,
                networkInterceptorProvider));
        this.altApiClientProvider = DoubleCheck.provider(AltApiClientFactory.create(coreModuleParam,
                configuredOkHttpClientBuilderProvider,
                networkUtilsProvider,
                deviceUtilsProvider,
                networkInterceptorProvider));
        // The worker class comes from the host, which is asked again on each get(). WorkerLauncher
        // is its only consumer.
        this.workerClassProvider = new WorkerClassProvider(delegateParam);
        // WorkerLauncher is unscoped here. Its only consumer below is CoreManager.
        this.workerLauncherProvider = WorkerLauncher_Factory.create(workSchedulerProvider,
                persistenceManagerProvider,
                workerClassProvider);
        this.mitmAnalyzerProvider = new MitmAnalyzerProvider(delegateParam);
        this.pluginsProvider = new PluginListProvider(delegateParam);
        // The registry is unscoped, and the plugin list is read from the host each time the
        // registry is resolved.
        this.pluginRegistryProvider = PluginRegistry_Factory.create(pluginsProvider);
        this.reporterProvider = new ReporterProvider(delegateParam);
        // ConnectivityChangeHandler needs devicePropertiesSchedulerProvider, which is assigned earlier, as
        // well as the host's MITM analyzer, session and reporter.
        this.networkScannerProvider = DoubleCheck.provider(ConnectivityChangeHandlerFactory.create(persistenceManagerProvider,
                networkUtilsProvider,
                connectivityManagerProvider,
                mitmAnalyzerProvider,
                sessionInfoProvider,
                reporterProvider,
                devicePropertiesSchedulerProvider));
        // One NetworkChangeBulkDetector, shared by NetworkChangeListener and by every
        // ConnectivityChangeReceiver injected through receiverInjector().
        this.connectivityChangeHandlerProvider = DoubleCheck.provider(NetworkChangeBulkDetectorFactory.create(
                networkScannerProvider));
        this.networkMonitorProvider = DoubleCheck.provider(NetworkChangeListenerFactory.create(contextProvider,
                deviceUtilsProvider,
                networkUtilsProvider,
                connectivityManagerProvider,
                connectivityChangeHandlerProvider));
        // CoreManager takes thirteen providers from above, so it comes after all of them. Nothing
        // in its chain is created until coreManager() is first called.
        this.coreManagerProvider = DoubleCheck.provider(CoreManager_Factory.create(contextProvider,
                persistenceManagerProvider,
                appScanSchedulerProvider,
                devicePropertiesSchedulerProvider,
                deviceUtilsProvider,
                workerLauncherProvider,
                policyManagerProvider,
                mitmAnalyzerProvider,
                rootStatusProvider,
                pluginRegistryProvider,
                appInfoRepositoryProvider,
                dailyTasksManagerProvider,
                networkMonitorProvider));
        this.apkUpdateListenerProvider = new ApkUpdateListenerProvider(delegateParam);
        this.handlerProvider = HandlerFactory.create(coreModuleParam);
        // Every ApkUpdateReceiver shares this one ApkUpdateHandler. Its Handler comes from
        // CoreModule.
        this.apkUpdateHandlerProvider = DoubleCheck.provider(ApkUpdateHandler_Factory.create(persistenceManagerProvider,
                apkUpdateListenerProvider,
                appScanSchedulerProvider,
                handlerProvider));
        this.statusReporterProvider = DoubleCheck.provider(StatusReporter_Factory.create(persistenceManagerProvider));
        // The MITM utilities are unscoped and are handed to MitmDetectionWorker as a provider, so
        // the worker resolves them when it uses them.
        this.mitmUtilsProvider = MitmUtilsFactory.create(coreModuleParam,
                dexLoaderProvider,
                networkUtilsProvider,
                connectivityManagerProvider);
        // Unscoped like the MITM utilities, and handed to RootDetectionWorker as a provider rather
        // than as a value.
        this.rootDetectionProvider = RootDetectionFactory.create(coreModuleParam,
                contextProvider,
                dexLoaderProvider,
                persistenceManagerProvider,
                commonUtilsProvider);
        this.rootCheckerProvider = DoubleCheck.provider(RootChecker_Factory.create(persistenceManagerProvider,
                sessionInfoProvider,
                rootStatusProvider));
        this.threatUtilsProvider = new ThreatUtilsProvider(delegateParam);
        this.appInfoSourceProvider = new AppInfoSourceProvider(delegateParam);
        // Comes last because it takes policyHandlerProvider and threatStoreProvider. Only
        // AppListProcessorWorker receives it.
        this.appAnalysisHandlerProvider = DoubleCheck.provider(AppAnalysisHandler_Factory.create(networkUtilsProvider,
                persistenceManagerProvider,
                threatUtilsProvider,
                policyHandlerProvider,
                threatStoreProvider,
                appInfoSourceProvider,
                appInfoRepositoryProvider));
    }

    @Override
    public CoreManager coreManager() {
        // The first call builds CoreManager and its whole dependency chain. Later calls return the
        // same instance.
        return coreManagerProvider.get();
    }

    @Override
    public ApiGateway apiGateway() {
        return apiGatewayProvider.get();
    }

    @Override
    public WifiManager wifiManager() {
        // Not cached here. Each call asks AppModule for the WifiManager again.
        return WifiManagerFactory.provideWifiManager(this.appModule);
    }

    @Override
    public RunGuard runGuard() {
        return runGuardProvider.get();
    }

    @Override
    public ScannedFilesDao scannedFilesDao() {
        // Derived from the shared database on every call. The component keeps no DAO of its own.
        return DatabaseRecordStoreFactory.provideDatabaseRecordStore(this.coreModule, databaseProvider.get());
    }

    @Override
    public OkHttpClient.Builder okHttpClientBuilder() {
        // Resolved on every call from the one shared OkHttpClient.
        return OkHttpClientBuilderFactory.provideOkHttpClientBuilder(this.coreModule,
                okHttpClientProvider.get());
    }

    @Override
    public SettingsUtils settingsUtils() {
        return settingsUtilsProvider.get();
    }

    @Override
    public CommonUtils commonUtils() {
        return commonUtilsProvider.get();
    }

    @Override
    public WorkScheduler workScheduler() {
        return workSchedulerProvider.get();
    }

    @Override
    public AppInfoRepository appInfoRepository() {
        return appInfoRepositoryProvider.get();
    }

    @Override
    public DetectionUtils detectionUtils() {
        return detectionUtilsProvider.get();
    }

    @Override
    public PropertiesCollector propertiesCollector() {
        return propertiesCollectorProvider.get();
    }

    @Override
    public WorkManager workManager() {
        // Bypasses workManagerProvider and calls the factory with the module's Context on every
        // call.
        return WorkManagerFactory.provideWorkManager(this.coreModule,
                ContextFactory.provideContext(this.appModule));
    }

    @Override
    public StatusCache statusCache() {
        return statusCacheProvider.get();
    }

    @Override
    public DevicePropertiesScheduler devicePropertiesScheduler() {
        return devicePropertiesSchedulerProvider.get();
    }

    @Override
    public NetworkChangeListener networkMonitor() {
        return networkMonitorProvider.get();
    }

    @Override
    public EventHub eventHub() {
        return eventHubProvider.get();
    }

    @Override
    public ApiClient apiClient() {
        return apiClientProvider.get();
    }

    @Override
    public SharedPreferences sharedPreferences() {
        // The same timeout preferences that sharedPreferencesProvider resolves.
        // defaultPreferences() returns a different source.
        return TimeoutPreferencesFactory.provideTimeoutPreferences(this.appModule,
                ContextFactory.provideContext(this.appModule));
    }

    @Override
    public InfoStore infoStore() {
        return infoStoreProvider.get();
    }

    @Override
    public PolicyHandler policyHandler() {
        return policyHandlerProvider.get();
    }

    @Override
    public PackageUtils packageUtils() {
        return packageUtilsProvider.get();
    }

    @Override
    public DevicePropertyDao devicePropertyDao() {
        return DevicePropertyDaoFactory.provideDevicePropertyDao(this.coreModule, databaseProvider.get());
    }

    @Override
    public DailyTasksManager dailyTasksManager() {
        return dailyTasksManagerProvider.get();
    }

    @Override
    public PolicyManager policyManager() {
        return policyManagerProvider.get();
    }

    @Override
    public AppListProcessor appListProcessor() {
        return appListProcessorProvider.get();
    }

    @Override
    public Context context() {
        // Read straight from AppModule on every call. contextProvider inside the graph reads the
        // same module.
        return ContextFactory.provideContext(this.appModule);
    }

    @Override
    public ConnectivityManager connectivityManager() {
        return ConnectivityManagerFactory.provideConnectivityManager(this.appModule,
                ContextFactory.provideContext(this.appModule));
    }

    @Override
    public PolicyGroupDao policyGroupDao() {
        return DatabaseStoreFactory.provideDatabaseStore(this.coreModule, databaseProvider.get());
    }

    @Override
    public PolicyMitigationDao policyMitigationDao() {
        return DatabaseMetaStoreFactory.provideDatabaseMetaStore(this.coreModule, databaseProvider.get());
    }

    @Override
    public AppDatabaseManager appDatabaseManager() {
        return databaseProvider.get();
    }

    @Override
    public DetectionEngine detectionEngine() {
        return detectionEngineProvider.get();
    }

    @Override
    public com.gallarix.workstats.WorkerTracker workerTracker() {
        return workerTrackerProvider.get();
    }

    @Override
    public UploadApi uploadApi() {
        return uploadApiProvider.get();
    }

    @Override
    public Clock clock() {
        return clockProvider.get();
    }

    @Override
    public StatusReporter statusReporter() {
        return statusReporterProvider.get();
    }

    @Override
    public BasicThreatDao basicThreatDao() {
        return BasicThreatDaoFactory.provideBasicThreatDao(this.coreModule, databaseProvider.get());
    }

    @Override
    public AppScanScheduler appScanScheduler() {
        return appScanSchedulerProvider.get();
    }

    @Override
    public ServerApi serverApi() {
        return serverApiProvider.get();
    }

    @Override
    public ThreatStore threatStore() {
        return threatStoreProvider.get();
    }

    @Override
    public SharedPreferences defaultPreferences() {
        return DefaultPreferencesFactory.provideDefaultPreferences(this.appModule,
                ContextFactory.provideContext(this.appModule));
    }

    @Override
    public RootStatus rootStatus() {
        return rootStatusProvider.get();
    }

    @Override
    public PackageManager packageManager() {
        return PackageManagerFactory.providePackageManager(this.appModule,
                ContextFactory.provideContext(this.appModule));
    }

    @Override
    public Interceptor networkInterceptor() {
        // Resolves the interceptor on every call, from a fresh connectivityManager() lookup.
        return NetworkInterceptorFactory.provideNetworkInterceptor(this.coreModule, connectivityManager());
    }

    @Override
    public ReceiverHandle receiverInjector(ReceiverModule receiverModuleParam) {
        // The module is checked for null but not stored. The injector reads everything from this
        // component.
        Preconditions.checkNotNull(receiverModuleParam);
        return new ReceiverInjectorImpl(receiverModuleParam);
    }

    @Override
    public WorkerInjector workerInjector(WorkerModule workerModuleParam) {
        Preconditions.checkNotNull(workerModuleParam);
        return new WorkerInjectorImpl(workerModuleParam);
    }

    /**
     * Injects WorkManager workers. It holds no state of its own: every call pulls shared instances
     * from the enclosing component and host objects from appSubcomponent. One injector can
     * therefore serve any number of workers.
     */
    private final class WorkerInjectorImpl implements WorkerInjector {

        private WorkerInjectorImpl(WorkerModule workerModuleParam) {
        }

        /**
         * Creates a new collector for each MITM worker injection. Its WifiManager and host objects
         * are looked up fresh, while SettingsUtils and Clock are the component's shared instances.
         */
        private ArpPoisonDetector createWifiInfoCollector() {
            return new ArpPoisonDetector(
                    WifiManagerFactory.provideWifiManager(AppComponentImpl.this.appModule),
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.deviceUtils(), "Cannot return null from a non-@Nullable component method"),
                    AppComponentImpl.this.settingsUtilsProvider.get(),
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.persistenceManager(), "Cannot return null from a non-@Nullable component method"),
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.networkUtils(), "Cannot return null from a non-@Nullable component method"),
                    AppComponentImpl.this.clockProvider.get());
        }

        /**
         * Sets BaseWorker's tracker first, then the MITM worker's own members. Host-supplied
         * members are read straight from appSubcomponent, so a null fails at injection time rather
         * than when the worker runs.
         */
        private MitmDetectionWorker injectMitmWorker(
                MitmDetectionWorker mitmDetectionWorker) {
            BaseWorker_MembersInjector.injectWorkerTracker(mitmDetectionWorker,
                    AppComponentImpl.this.workerTrackerProvider.get());
            MitmDetectionWorker_MembersInjector.injectPersistenceManager(mitmDetectionWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.persistenceManager(), "Cannot return null from a non-@Nullable component method"));
            MitmDetectionWorker_MembersInjector.injectMitmAnalyzer(mitmDetectionWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.mitmAnalyzer(), "Cannot return null from a non-@Nullable component method"));
            MitmDetectionWorker_MembersInjector.injectNetworkUtils(mitmDetectionWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.networkUtils(), "Cannot return null from a non-@Nullable component method"));
            // Passes the provider itself, not a value, so the worker resolves the MITM utilities
            // on its own.
            MitmDetectionWorker_MembersInjector.injectMitmUtilsProvider(mitmDetectionWorker,
                    AppComponentImpl.this.mitmUtilsProvider);
            MitmDetectionWorker_MembersInjector.injectRunGuard(mitmDetectionWorker,
                    AppComponentImpl.this.runGuardProvider.get());
            MitmDetectionWorker_MembersInjector.injectReporter(mitmDetectionWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.reporter(), "Cannot return null from a non-@Nullable component method"));
            MitmDetectionWorker_MembersInjector.injectWifiInfoCollector(mitmDetectionWorker,
                    createWifiInfoCollector());
            MitmDetectionWorker_MembersInjector.injectDexLoader(mitmDetectionWorker,
                    AppComponentImpl.this.dexLoaderProvider.get());
            MitmDetectionWorker_MembersInjector.injectSessionInfo(mitmDetectionWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.sessionInfo(), "Cannot return null from a non-@Nullable component method"));
            MitmDetectionWorker_MembersInjector.injectDeviceUtils(mitmDetectionWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.deviceUtils(), "Cannot return null from a non-@Nullable component method"));
            return mitmDetectionWorker;
        }

        /**
         * The public inject methods delegate to private helpers. Those helpers return the same
         * worker they were given.
         */
        @Override
        public void injectMitm(MitmDetectionWorker mitmDetectionWorker) {
            injectMitmWorker(mitmDetectionWorker);
        }

        @Override
        public void injectDeviceProperties(DevicePropertiesWorker devicePropertiesWorker) {
            injectDevicePropertiesWorker(devicePropertiesWorker);
        }

        @Override
        public void injectRootDetection(RootDetectionWorker rootDetectionWorker) {
            injectRootDetectionWorker(rootDetectionWorker);
        }

        @Override
        public void injectAppList(AppListProcessorWorker appListProcessorWorker) {
            injectAppListWorker(appListProcessorWorker);
        }

        @Override
        public void injectDailyTasks(DailyTasksWorker dailyTasksWorker) {
            injectDailyTasksWorker(dailyTasksWorker);
        }

        /**
         * Members are set from the base class down: first BaseWorker, then the PropertiesWorker
         * fields, then the fields of DevicePropertiesWorker.
         */
        private DevicePropertiesWorker injectDevicePropertiesWorker(
                DevicePropertiesWorker devicePropertiesWorker) {
            BaseWorker_MembersInjector.injectWorkerTracker(devicePropertiesWorker,
                    AppComponentImpl.this.workerTrackerProvider.get());
            PropertiesWorker_MembersInjector.injectPropertiesCollector(devicePropertiesWorker,
                    AppComponentImpl.this.propertiesCollectorProvider.get());
            PropertiesWorker_MembersInjector.injectDevicePropertyDao(devicePropertiesWorker,
                    AppComponentImpl.this.devicePropertyDao());
            PropertiesWorker_MembersInjector.injectCommonUtils(devicePropertiesWorker,
                    AppComponentImpl.this.commonUtilsProvider.get());
            PropertiesWorker_MembersInjector.injectPersistenceManager(devicePropertiesWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.persistenceManager(), "Cannot return null from a non-@Nullable component method"));
            PropertiesWorker_MembersInjector.injectThreatUtils(devicePropertiesWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.threatUtils(), "Cannot return null from a non-@Nullable component method"));
            PropertiesWorker_MembersInjector.injectAppInfoSource(devicePropertiesWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.appInfoSource(), "Cannot return null from a non-@Nullable component method"));
            PropertiesWorker_MembersInjector.injectReporter(devicePropertiesWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.reporter(), "Cannot return null from a non-@Nullable component method"));
            DevicePropertiesWorker_MembersInjector.injectRunGuard(devicePropertiesWorker,
                    AppComponentImpl.this.runGuardProvider.get());
            // Uses createPropertyReader(), so each injection gets a new reader rather than one
            // obtained through propertyReaderProvider.
            DevicePropertiesWorker_MembersInjector.injectPropertyReader(devicePropertiesWorker,
                    AppComponentImpl.this.createPropertyReader());
            DevicePropertiesWorker_MembersInjector.injectDevicePropertiesCallback(devicePropertiesWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.devicePropertiesCallback(), "Cannot return null from a non-@Nullable component method"));
            return devicePropertiesWorker;
        }

        /**
         * RootDetectionWorker receives the same PropertiesWorker members as
         * DevicePropertiesWorker, then its own. Its DevicePropertyDao is set twice, once per class
         * level, and each value goes through devicePropertyDao().
         */
        private RootDetectionWorker injectRootDetectionWorker(
                RootDetectionWorker rootDetectionWorker) {
            BaseWorker_MembersInjector.injectWorkerTracker(rootDetectionWorker,
                    AppComponentImpl.this.workerTrackerProvider.get());
            PropertiesWorker_MembersInjector.injectPropertiesCollector(rootDetectionWorker,
                    AppComponentImpl.this.propertiesCollectorProvider.get());
            PropertiesWorker_MembersInjector.injectDevicePropertyDao(rootDetectionWorker,
                    AppComponentImpl.this.devicePropertyDao());
            PropertiesWorker_MembersInjector.injectCommonUtils(rootDetectionWorker,
                    AppComponentImpl.this.commonUtilsProvider.get());
            PropertiesWorker_MembersInjector.injectPersistenceManager(rootDetectionWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.persistenceManager(), "Cannot return null from a non-@Nullable component method"));
            PropertiesWorker_MembersInjector.injectThreatUtils(rootDetectionWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.threatUtils(), "Cannot return null from a non-@Nullable component method"));
            PropertiesWorker_MembersInjector.injectAppInfoSource(rootDetectionWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.appInfoSource(), "Cannot return null from a non-@Nullable component method"));
            PropertiesWorker_MembersInjector.injectReporter(rootDetectionWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.reporter(), "Cannot return null from a non-@Nullable component method"));
            // Handed over as a provider, so the root detection utilities are resolved when the
            // worker needs them.
            RootDetectionWorker_MembersInjector.injectRootDetectionProvider(rootDetectionWorker,
                    AppComponentImpl.this.rootDetectionProvider);
            RootDetectionWorker_MembersInjector.injectRootStatus(rootDetectionWorker,
                    AppComponentImpl.this.rootStatusProvider.get());
            RootDetectionWorker_MembersInjector.injectRootChecker(rootDetectionWorker,
                    AppComponentImpl.this.rootCheckerProvider.get());
            RootDetectionWorker_MembersInjector.injectRunGuard(rootDetectionWorker,
                    AppComponentImpl.this.runGuardProvider.get());
            RootDetectionWorker_MembersInjector.injectDevicePropertyDao(rootDetectionWorker,
                    AppComponentImpl.this.devicePropertyDao());
            RootDetectionWorker_MembersInjector.injectReporter(rootDetectionWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.reporter(), "Cannot return null from a non-@Nullable component method"));
            RootDetectionWorker_MembersInjector.injectDexLoader(rootDetectionWorker,
                    AppComponentImpl.this.dexLoaderProvider.get());
            return rootDetectionWorker;
        }

        /**
         * AppListProcessor, AppScanScheduler and AppAnalysisHandler are the component's single
         * instances. The same AppScanScheduler is shared with ApkUpdateReceiver and CoreManager.
         */
        private AppListProcessorWorker injectAppListWorker(
                AppListProcessorWorker appListProcessorWorker) {
            BaseWorker_MembersInjector.injectWorkerTracker(appListProcessorWorker,
                    AppComponentImpl.this.workerTrackerProvider.get());
            AppListProcessorWorker_MembersInjector.injectAppListProcessor(appListProcessorWorker,
                    AppComponentImpl.this.appListProcessorProvider.get());
            AppListProcessorWorker_MembersInjector.injectRunGuard(appListProcessorWorker,
                    AppComponentImpl.this.runGuardProvider.get());
            AppListProcessorWorker_MembersInjector.injectPersistenceManager(appListProcessorWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.persistenceManager(), "Cannot return null from a non-@Nullable component method"));
            AppListProcessorWorker_MembersInjector.injectAppListCallback(appListProcessorWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.appListCallback(), "Cannot return null from a non-@Nullable component method"));
            AppListProcessorWorker_MembersInjector.injectAppAnalysisHandler(appListProcessorWorker,
                    AppComponentImpl.this.appAnalysisHandlerProvider.get());
            AppListProcessorWorker_MembersInjector.injectAppScanScheduler(appListProcessorWorker,
                    AppComponentImpl.this.appScanSchedulerProvider.get());
            AppListProcessorWorker_MembersInjector.injectReporter(appListProcessorWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.reporter(), "Cannot return null from a non-@Nullable component method"));
            return appListProcessorWorker;
        }

        /**
         * The runner comes from the host. The manager is the shared DailyTasksManager that
         * PolicyManager and CoreManager also use.
         */
        private DailyTasksWorker injectDailyTasksWorker(
                DailyTasksWorker dailyTasksWorker) {
            BaseWorker_MembersInjector.injectWorkerTracker(dailyTasksWorker,
                    AppComponentImpl.this.workerTrackerProvider.get());
            DailyTasksWorker_MembersInjector.injectDailyTasksRunner(dailyTasksWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.dailyTasksRunner(), "Cannot return null from a non-@Nullable component method"));
            DailyTasksWorker_MembersInjector.injectDailyTasksManager(dailyTasksWorker,
                    AppComponentImpl.this.dailyTasksManagerProvider.get());
            return dailyTasksWorker;
        }
    }

    /**
     * Injects broadcast receivers. Like the worker injector, it keeps no state, and the
     * ReceiverModule is only null-checked.
     */
    private final class ReceiverInjectorImpl implements ReceiverHandle {

        private ApkUpdateReceiver injectApkUpdateReceiver(
                ApkUpdateReceiver apkUpdateReceiver) {
            // Receives the shared ApkUpdateHandler and AppScanScheduler. SessionInfo is fetched
            // from the host and must not be null.
            ApkUpdateReceiver_MembersInjector.injectApkUpdateHandler(apkUpdateReceiver,
                    AppComponentImpl.this.apkUpdateHandlerProvider.get());
            ApkUpdateReceiver_MembersInjector.injectAppScanScheduler(apkUpdateReceiver,
                    AppComponentImpl.this.appScanSchedulerProvider.get());
            ApkUpdateReceiver_MembersInjector.injectSessionInfo(apkUpdateReceiver,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.sessionInfo(), "Cannot return null from a non-@Nullable component method"));
            return apkUpdateReceiver;
        }

        @Override
        public void injectApkUpdate(ApkUpdateReceiver apkUpdateReceiver) {
            injectApkUpdateReceiver(apkUpdateReceiver);
        }

        private ReceiverInjectorImpl(ReceiverModule receiverModuleParam) {
        }

        @Override
        public void injectConnectivity(ConnectivityChangeReceiver connectivityChangeReceiver) {
            injectConnectivityReceiver(connectivityChangeReceiver);
        }

        private ConnectivityChangeReceiver injectConnectivityReceiver(
                ConnectivityChangeReceiver connectivityChangeReceiver) {
            // The same instance that NetworkChangeListener's factory receives.
            ConnectivityChangeReceiver_MembersInjector.injectConnectivityChangeHandler(connectivityChangeReceiver,
                    AppComponentImpl.this.connectivityChangeHandlerProvider.get());
            return connectivityChangeReceiver;
        }
    }

    // The providers below expose dependencies supplied by the host component.

    private static class AppInfoSourceProvider implements Provider<AppInfoSource> {

        private final AppSubcomponent delegateComponent;

        AppInfoSourceProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public AppInfoSource get() {
            // Every host-backed provider below follows this pattern. Nothing is cached here, so
            // each get() calls the host again. A null from the host is rejected with the message
            // shown instead of flowing into the graph.
            return Preconditions.checkNotNull(delegateComponent.appInfoSource(), "Cannot return null from a non-@Nullable component method");
        }
    }

    private static class ThreatUtilsProvider implements Provider<ThreatUtils> {

        private final AppSubcomponent delegateComponent;

        ThreatUtilsProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public ThreatUtils get() {
            return Preconditions.checkNotNull(delegateComponent.threatUtils(), "Cannot return null from a non-@Nullable component method");
        }
    }

    private static class ApkUpdateListenerProvider implements Provider<ApkUpdateListener> {

        private final AppSubcomponent delegateComponent;

        ApkUpdateListenerProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public ApkUpdateListener get() {
            return Preconditions.checkNotNull(delegateComponent.apkUpdateListener(), "Cannot return null from a non-@Nullable component method");
        }
    }

    private static class ReporterProvider implements Provider<ConnectivityListener> {

        private final AppSubcomponent delegateComponent;

        ReporterProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public ConnectivityListener get() {
            return Preconditions.checkNotNull(delegateComponent.reporter(), "Cannot return null from a non-@Nullable component method");
        }
    }

    private static class PluginListProvider implements Provider<List<Plugin>> {

        private final AppSubcomponent delegateComponent;

        PluginListProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public List<Plugin> get() {
            // The list is passed on exactly as the host returns it. An empty list passes the null
            // check.
            return Preconditions.checkNotNull(delegateComponent.plugins(), "Cannot return null from a non-@Nullable component method");
        }
    }

    private static class MitmAnalyzerProvider implements Provider<MitmDetectorBase> {

        private final AppSubcomponent delegateComponent;

        MitmAnalyzerProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public MitmDetectorBase get() {
            return Preconditions.checkNotNull(delegateComponent.mitmAnalyzer(), "Cannot return null from a non-@Nullable component method");
        }
    }

    private static class WorkerClassProvider implements Provider<Class<? extends BaseWorker>> {

        private final AppSubcomponent delegateComponent;

        WorkerClassProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public Class<? extends BaseWorker> get() {
            return Preconditions.checkNotNull(delegateComponent.workerClass(), "Cannot return null from a non-@Nullable component method");
        }
    }

    private static class AppUtilsProvider implements Provider<AppUtils> {

        private final AppSubcomponent delegateComponent;

        AppUtilsProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public AppUtils get() {
            return Preconditions.checkNotNull(delegateComponent.appUtils(), "Cannot return null from a non-@Nullable component method");
        }
    }

    private static class DexSourceProvider implements Provider<DexSource> {

        private final AppSubcomponent delegateComponent;

        DexSourceProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public DexSource get() {
            return Preconditions.checkNotNull(delegateComponent.dexSource(), "Cannot return null from a non-@Nullable component method");
        }
    }

    private static class ThreatListenerProvider implements Provider<ThreatListener> {

        private final AppSubcomponent delegateComponent;

        ThreatListenerProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public ThreatListener get() {
            return Preconditions.checkNotNull(delegateComponent.threatListener(), "Cannot return null from a non-@Nullable component method");
        }
    }

    private static class PolicyListenerProvider implements Provider<PolicyListener> {

        private final AppSubcomponent delegateComponent;

        PolicyListenerProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public PolicyListener get() {
            return Preconditions.checkNotNull(delegateComponent.policyListener(), "Cannot return null from a non-@Nullable component method");
        }
    }

    private static class ApiConfigProvider implements Provider<ApiConfig> {

        private final AppSubcomponent delegateComponent;

        ApiConfigProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public ApiConfig get() {
            return Preconditions.checkNotNull(delegateComponent.apiConfig(), "Cannot return null from a non-@Nullable component method");
        }
    }

    private static class RequestSignerProvider implements Provider<RequestSigner> {

        private final AppSubcomponent delegateComponent;

        RequestSignerProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public RequestSigner get() {
            return Preconditions.checkNotNull(delegateComponent.requestSigner(), "Cannot return null from a non-@Nullable component method");
        }
    }

    private static class SessionInfoProvider implements Provider<SessionInfo> {

        private final AppSubcomponent delegateComponent;

        SessionInfoProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public SessionInfo get() {
            return Preconditions.checkNotNull(delegateComponent.sessionInfo(), "Cannot return null from a non-@Nullable component method");
        }
    }

    private static class NetworkUtilsProvider implements Provider<NetworkUtils> {

        private final AppSubcomponent delegateComponent;

        NetworkUtilsProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public NetworkUtils get() {
            return Preconditions.checkNotNull(delegateComponent.networkUtils(), "Cannot return null from a non-@Nullable component method");
        }
    }

    private static class HttpClientProvider implements Provider<IHttpClient> {

        private final AppSubcomponent delegateComponent;

        HttpClientProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public IHttpClient get() {
            return Preconditions.checkNotNull(delegateComponent.httpClient(), "Cannot return null from a non-@Nullable component method");
        }
    }

    private static class DeviceUtilsProvider implements Provider<DeviceUtils> {

        private final AppSubcomponent delegateComponent;

        DeviceUtilsProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public DeviceUtils get() {
            return Preconditions.checkNotNull(delegateComponent.deviceUtils(), "Cannot return null from a non-@Nullable component method");
        }
    }

    private static class PersistenceManagerProvider implements Provider<PersistenceManager> {

        private final AppSubcomponent delegateComponent;

        PersistenceManagerProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public PersistenceManager get() {
            return Preconditions.checkNotNull(delegateComponent.persistenceManager(), "Cannot return null from a non-@Nullable component method");
        }
    }

    private static class TrackerUtilsProvider implements Provider<ITrackerUtils> {

        private final AppSubcomponent delegateComponent;

        TrackerUtilsProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public ITrackerUtils get() {
            return Preconditions.checkNotNull(delegateComponent.trackerUtils(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Collects the modules for one AppComponentImpl. AppModule and AppSubcomponent are required.
     * CoreModule is optional and defaults to a new instance.
     */
    public static final class Builder {

        private AppModule appModule;

        private CoreModule coreModule;

        private AppSubcomponent appSubcomponent;

        public Builder appModule(AppModule contextModule) {
            // Rejects null when the value is set, so the failure points at the caller rather than
            // at build().
            this.appModule = Preconditions.checkNotNull(contextModule);
            return this;
        }

        private Builder() {
        }

        public Builder appSubcomponent(AppSubcomponent delegateComponent) {
            this.appSubcomponent = Preconditions.checkNotNull(delegateComponent);
            return this;
        }

        public AppComponent build() {
            // Fails if appModule() was never called.
            Preconditions.checkBuilderRequirement(appModule, AppModule.class);
            // Only build() assigns coreModule, so the first build() creates a fresh CoreModule. A
            // later build() on the same Builder reuses that instance.
            if (coreModule == null) {
                this.coreModule = new CoreModule();
            }
            // Fails if appSubcomponent() was never called. This check runs after CoreModule is
            // filled in, so the default module stays set on this Builder even when the check
            // fails.
            Preconditions.checkBuilderRequirement(appSubcomponent, AppSubcomponent.class);
            // Each build() creates a separate component with its own singletons, even when called
            // on the same Builder.
            return new AppComponentImpl(appModule, coreModule, appSubcomponent);
        }
    }
}
