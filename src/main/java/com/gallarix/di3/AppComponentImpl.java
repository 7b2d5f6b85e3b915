/*
 * Assembles the SDK's object graph from three inputs: an AppModule, a CoreModule and a
 * host-supplied AppSubcomponent. It also hands out objects from that graph. The Builder checks the
 * inputs, and the constructor stores them and runs initialize. initialize creates every provider
 * field in dependency order, because each factory receives a provider field's current value and
 * must not be handed an unassigned one. Cached providers build their object on the first get() and
 * return it afterwards, while the rest derive or look up a value per call. Getters, the two inner
 * injectors for workers and broadcast receivers, and the nested host-backed providers all read
 * these same fields, and every host lookup rejects a null result.
 */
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
import com.gallarix.appscan2.AppAnalysisHandler;
import com.gallarix.core.app_processor.AppListProcessorWorker;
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
import com.gallarix.core.components.receivers.ConnectivityChangeReceiver;
import com.gallarix.core.daily_tasks.DailyTasksWorker;
import com.gallarix.core.device.properties.DevicePropertiesWorker;
import com.gallarix.core.mitm.MitmDetectionWorker;
import com.gallarix.core.root.RootDetectionWorker;
import com.gallarix.core.root.RootDetectionWorker_MembersInjector;
import com.gallarix.dagger.internal.DoubleCheck;
import com.gallarix.dagger.internal.Preconditions;
import com.gallarix.database.DevicePropertyDao;
import com.gallarix.database.BasicThreatDao;
import com.gallarix.database.PolicyMitigationDao;
import com.gallarix.database.ScannedFilesDao;
import com.gallarix.database.PolicyGroupDao;
import com.gallarix.database2.AppDatabaseManager;
import com.gallarix.database2.AppDatabaseManagerFactory;
import com.gallarix.injection.AppSubcomponent;
import com.gallarix.deviceproperties.DevicePropertiesScheduler;
import com.gallarix.di2.AltApiClientFactory;
import com.gallarix.di2.ApiClientFactory;
import com.gallarix.di2.AppModule;
import com.gallarix.di2.ConfiguredOkHttpClientBuilderFactory;
import com.gallarix.di2.ConnectivityManagerFactory;
import com.gallarix.di2.ContextFactory;
import com.gallarix.di2.CoreModule;
import com.gallarix.di2.DatabaseMetaStoreFactory;
import com.gallarix.di2.DatabaseRecordStoreFactory;
import com.gallarix.di2.DatabaseStoreFactory;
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
import com.gallarix.di2.TimeoutPreferencesFactory;
import com.gallarix.di2.WifiManagerFactory;
import com.gallarix.di2.WorkManagerFactory;
import com.gallarix.dexloader.DexLoader;
import com.gallarix.network.NetworkChangeBulkDetector;
import com.gallarix.network.NetworkChangeBulkDetectorFactory;
import com.gallarix.network.NetworkChangeListener;
import com.gallarix.network.NetworkChangeListenerFactory;
import com.gallarix.network.ConnectivityChangeHandler;
import com.gallarix.network.ConnectivityChangeHandlerFactory;
import com.gallarix.receiver.ReceiverHandle;
import com.gallarix.receiver.ReceiverModule;
import com.gallarix.network2.MitmDetectorBase;
import com.gallarix.network2.ConnectivityListener;
import com.gallarix.network2.ArpPoisonDetector;
import com.gallarix.work.WorkScheduler;
import com.gallarix.injection.WorkerModule;
import com.gallarix.di2.ApiServiceFactory;
import com.gallarix.backoff.ApkUpdateHandler;
import com.gallarix.core.components.receivers.ApkUpdateReceiverInjector;
import com.gallarix.appscan2.AppAnalysisHandlerFactory;
import com.gallarix.appscan2.AppListProcessorManager;
import com.gallarix.appscan2.AppListProcessorManagerFactory;
import com.gallarix.core.app_processor.AppListProcessorWorkerInjector;
import com.gallarix.splits.AppMetaDataModelDao;
import com.gallarix.di2.AppMetaDataModelDaoFactory;
import com.gallarix.appscan.AppScanner;
import com.gallarix.appscan.AppScannerFactory;
import com.gallarix.deviceinfo.AppSetupTimesInfo;
import com.gallarix.deviceinfo.AppSetupTimesInfoFactory;
import com.gallarix.splits.AppSplitDataSource;
import com.gallarix.di2.AppSplitDataSourceFactory;
import com.gallarix.core.policy.AppThreatFactorsSyncer;
import com.gallarix.threatfactors.AppThreatFactorsUtils;
import com.gallarix.root.ArpTable;
import com.gallarix.root.ArpTableFactory;
import com.gallarix.core.device.properties.BasePropertiesWorkerMembersInjector;
import com.gallarix.appscan.BulkDetector;
import com.gallarix.appscan.BulkDetectorFactory;
import com.gallarix.appscan.BulkListener;
import com.gallarix.root.CacheFileManager;
import com.gallarix.root.CacheFileManagerFactory;
import com.gallarix.checks.HeartbleedCheck;
import com.gallarix.checks.HeartbleedCheckFactory;
import com.gallarix.clear.ClearJob;
import com.gallarix.clear.ClearJobExecutor;
import com.gallarix.clear.ClearJobExecutorFactory;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.core.components.receivers.ConnectivityChangeReceiverInjector;
import com.gallarix.core.daily_tasks.DailyTasksScheduler;
import com.gallarix.core.daily_tasks.DailyTasksWorkerInjector;
import com.gallarix.util.DateMonthCalculator;
import com.gallarix.util.DateMonthCalculatorFactory;
import com.gallarix.http2.DefaultBaseHttpClient;
import com.gallarix.database.DeviceDao;
import com.gallarix.di2.DeviceDaoFactory;
import com.gallarix.events.DeviceEventDispatcher;
import com.gallarix.events.DeviceEventDispatcherFactory;
import com.gallarix.events.DeviceEventSource;
import com.gallarix.deviceinfo.DevicePropertiesInfo;
import com.gallarix.deviceinfo.DevicePropertiesInfoFactory;
import com.gallarix.deviceproperties.DevicePropertiesSchedulerFactory;
import com.gallarix.core.device.properties.DevicePropertiesWorkerMembersInjector;
import com.gallarix.dexloader.DexKeyRetriever;
import com.gallarix.dexloader.DexLoaderFactory;
import com.gallarix.events2.EventRecorder;
import com.gallarix.events2.EventRecorderFactory;
import com.gallarix.api.GatewayApi;
import com.gallarix.http2.HttpRequestSender;
import com.gallarix.http2.HttpRequestSenderFactory;
import com.gallarix.indicator.IndicatorCollector;
import com.gallarix.indicator.IndicatorCollectorFactory;
import com.gallarix.http2.InsecureHttpClient;
import com.gallarix.di2.InsecureMtpClientFactory;
import com.gallarix.deviceinfo.InstallationPathInfoFactory;
import com.gallarix.deviceinfo.InstallationSourceInfo;
import com.gallarix.deviceinfo.InstallationSourceInfoFactory;
import com.gallarix.json.JsonConverter;
import com.gallarix.json.JsonConverterFactory;
import com.gallarix.logging2.LogcatLogger;
import com.gallarix.di2.MainPreferencesFactory;
import com.gallarix.work.ManualWorkerFactory;
import com.gallarix.work.ManualWorkerFactoryFactory;
import com.gallarix.util.MigrationRunner;
import com.gallarix.util.MigrationRunnerFactory;
import com.gallarix.core.mitm.MitmDetectionWorkerMembersInjector;
import com.gallarix.di2.NetworkServiceFactory;
import com.gallarix.core.policy.OddApiClient;
import com.gallarix.odd.OddSecrets;
import com.gallarix.odd.OddSecretsFactory;
import com.gallarix.http2.OkHttpClientWrapper;
import com.gallarix.root.PackageInspector;
import com.gallarix.root.PackageInspectorFactory;
import com.gallarix.http2.PinnedHttpClient;
import com.gallarix.odd.PolicyApiFactory;
import com.gallarix.odd.PolicyDownloadScheduler;
import com.gallarix.odd.PolicyDownloadSchedulerFactory;
import com.gallarix.odd.PolicyFactory;
import com.gallarix.rootdetection.RootDetectionManager;
import com.gallarix.rootdetection.RootDetector;
import com.gallarix.rootdetection.RootDetectorFactory;
import com.gallarix.root.SecurityChecker;
import com.gallarix.preferences.ServerDownBackoff;
import com.gallarix.preferences.ServerDownBackoffFactory;
import com.gallarix.di2.SyncServiceFactory;
import com.gallarix.sysprops.SystemPropertyScanner;
import com.gallarix.sysprops.SystemPropertyScannerFactory;
import com.gallarix.root.TextCipher;
import com.gallarix.root.TextCipherFactory;
import com.gallarix.api.ThreatApi;
import com.gallarix.root.ThreatDetectorBase;
import com.gallarix.threats2.ThreatRepository;
import com.gallarix.threats2.ThreatRepositoryFactory;
import com.gallarix.threats2.ThreatScanResultHandler;
import com.gallarix.http2.TimeOutAwareClient;
import com.gallarix.injection.WorkComponent;
import com.gallarix.work.WorkSchedulerFactory;
import com.gallarix.worker.WorkerStatsTracker;
import com.gallarix.worker.WorkerStatsTrackerFactory;

import java.util.List;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Dagger component wiring the SDK's modules together with the dependencies
 * supplied by the host through {@link AppSubcomponent}.
 */
public final class AppComponentImpl implements AppComponent {

    /**
     * Kept beyond initialize because context(), wifiManager(), sharedPreferences(),
     * appPreferences(), packageManager(), connectivityManager() and createCacheFileManager() call
     * factory methods with it directly instead of going through a provider field.
     */
    private final AppModule appModule;

    /**
     * Read directly by the DAO getters, okHttpBuilder(), workManager() and okHttpClient(). Each of
     * those derives its result on every call, from the shared database, the shared OkHttpClient or
     * a fresh system lookup.
     */
    private final CoreModule coreModule;

    /**
     * Source of every host-supplied object. The nested providers below query it on each get(). The
     * worker and receiver injectors also call its getters directly, so each injection asks the
     * host again instead of reusing an earlier answer.
     */
    private final AppSubcomponent appSubcomponent;

    /**
     * Unscoped and read only as an input to the DevicePropertiesScheduler factory. Nothing else in
     * this file draws a CacheFileManager from it.
     */
    private Provider<CacheFileManager> cacheFileManagerProvider;

    private Provider<NetworkChangeBulkDetector> networkChangeBulkDetectorProvider;

    private Provider<DevicePropertiesScheduler> devicePropertiesSchedulerProvider;

    private Provider<NetworkChangeListener> networkChangeListenerProvider;

    /**
     * Holds the nested HttpClientProvider, which forwards to the host's getHttpClient() on every
     * get(). HttpRequestSender's factory is the only consumer inside initialize.
     */
    private Provider<IHttpClient> httpClientProvider;

    private Provider<DeviceEventDispatcher> deviceEventDispatcherProvider;

    /**
     * Root of the HTTP chain and cached, so every builder derived below starts from this one
     * OkHttpClient. okHttpBuilder() reads it as well.
     */
    private Provider<OkHttpClient> okHttpClientProvider;

    private Provider<BulkListener> bulkListenerProvider;

    /**
     * Unscoped, so each cached client built in initialize obtains its own builder from the shared
     * OkHttpClient. A setting one client applies to its builder therefore does not pass through
     * this field to another client.
     */
    private Provider<OkHttpClient.Builder> okHttpClientBuilderProvider;

    private Provider<Handler> handlerProvider;

    /**
     * Unscoped like the plain builder. Its factory receives the plain-builder provider itself, not
     * a built builder, so the configured builder is layered on top of the plain one.
     */
    private Provider<OkHttpClient.Builder> configuredOkHttpClientBuilderProvider;

    private Provider<BulkDetector> bulkDetectorProvider;

    private Provider<NetworkUtils> networkUtilsProvider;

    private Provider<MigrationRunner> migrationRunnerProvider;

    private Provider<ConnectivityManager> connectivityManagerProvider;

    private Provider<IMitmUtils> mitmUtilsProvider;

    private Provider<Interceptor> networkInterceptorProvider;

    private Provider<IRootDetection> rootDetectionProvider;

    /**
     * Built by SyncServiceFactory from the configured builder. It is a separate object from
     * pinnedHttpClientProvider, which NetworkServiceFactory builds, even though both have the
     * PinnedHttpClient type.
     */
    private Provider<PinnedHttpClient> uploadPinnedHttpClientProvider;

    private Provider<RootDetector> rootDetectorProvider;

    private Provider<DeviceEventSource> deviceEventSourceProvider;

    private Provider<ThreatDetectorBase> threatDetectorProvider;

    private Provider<ApkUpdateHandler> apkUpdateHandlerProvider;

    private Provider<ThreatScanResultHandler> threatScanResultHandlerProvider;

    private Provider<TimeOutAwareClient> timeOutAwareClientProvider;

    private Provider<AppAnalysisHandler> appAnalysisHandlerProvider;

    private Provider<HttpRequestSender> httpRequestSenderProvider;

    /**
     * Resolves the timeout SharedPreferences through TimeoutPreferencesFactory. In initialize it
     * is passed only to ServerDownBackoff.
     */
    private Provider<SharedPreferences> timeoutPreferencesProvider;

    private Provider<TextCipher> textCipherProvider;

    private Provider<ServerDownBackoff> serverDownBackoffProvider;

    private Provider<DailyTasksScheduler> dailyTasksSchedulerProvider;

    private Provider<GatewayApi> gatewayApiProvider;

    private Provider<OddApiClient> oddApiClientProvider;

    private Provider<RootDetectionManager> rootDetectionManagerProvider;

    private Provider<AppThreatFactorsUtils> appThreatFactorsUtilsProvider;

    private Provider<ThreatApi> threatApiProvider;

    private Provider<AppSetupTimesInfo> appSetupTimesInfoProvider;

    private Provider<InstallationSourceInfo> installationSourceInfoProvider;

    /**
     * Device-info LocaleInfo, derived from the root-package LocaleInfo in rootLocaleInfoProvider.
     * Both types appear in this file, so each is written with its package.
     */
    private Provider<com.gallarix.deviceinfo.LocaleInfo> localeInfoProvider;

    private Provider<DevicePropertiesInfo> devicePropertiesInfoProvider;

    private Provider<JsonConverter> jsonConverterProvider;

    private Provider<IndicatorCollector> indicatorCollectorProvider;

    private Provider<Context> contextProvider;

    private Provider<AppThreatFactorsSyncer> appThreatFactorsSyncerProvider;

    private Provider<ITrackerUtils> trackerUtilsProvider;

    private Provider<EventRecorder> eventRecorderProvider;

    private Provider<OnDeviceDetection> onDeviceDetectionProvider;

    private Provider<DexKeyRetriever> dexKeyRetrieverProvider;

    private Provider<OddSecrets> oddSecretsProvider;

    private Provider<DexLoader> dexLoaderProvider;

    /**
     * The single AppDatabaseManager. Every DAO provider and DAO getter derives its DAO from this
     * instance, so all of them work against one database object.
     */
    private Provider<AppDatabaseManager> databaseProvider;

    private Provider<DateMonthCalculator> dateMonthCalculatorProvider;

    private Provider<DeviceDao> deviceDaoProvider;

    private Provider<SystemPropertyScanner> systemPropertyScannerProvider;

    private Provider<ArpTable> arpTableProvider;

    private Provider<HeartbleedCheck> heartbleedCheckProvider;

    private Provider<LogcatLogger> logcatLoggerProvider;

    private Provider<InsecureHttpClient> insecureHttpClientProvider;

    private Provider<ConfigPersistenceManager> persistenceManagerProvider;

    private Provider<OkHttpClientWrapper> okHttpClientWrapperProvider;

    private Provider<PackageManager> packageManagerProvider;

    private Provider<PinnedHttpClient> pinnedHttpClientProvider;

    private Provider<SecurityChecker> securityCheckerProvider;

    /**
     * The root-package ThreatRepository, supplied by the host. The threats2 ThreatRepository in
     * threatRepositoryProvider is built here and takes this one as an input.
     */
    private Provider<com.gallarix.root.ThreatRepository> rootThreatRepositoryProvider;

    private Provider<PackageInspector> packageInspectorProvider;

    private Provider<ThreatRepository> threatRepositoryProvider;

    private Provider<AppMetaDataModelDao> appMetaDataModelDaoProvider;

    private Provider<CommonUtils> commonUtilsProvider;

    private Provider<AppSplitDataSource> appSplitDataSourceProvider;

    /**
     * Built from the plain builder by ApiClientFactory and returned by defaultBaseHttpClient().
     */
    private Provider<DefaultBaseHttpClient> apiClientProvider;

    private Provider<AppScanner> appScannerProvider;

    /**
     * Same DefaultBaseHttpClient type as apiClientProvider, but built from the configured builder
     * by AltApiClientFactory, so the two fields yield different instances.
     */
    private Provider<DefaultBaseHttpClient> altApiClientProvider;

    private Provider<WorkManager> workManagerProvider;

    /**
     * Supplies a Class object, not a worker instance, so PolicyDownloadScheduler receives a type
     * to schedule, not an object to run.
     */
    private Provider<Class<? extends BaseWorker>> workerClassProvider;

    private Provider<WorkerStatsTracker> workerTrackerProvider;

    private Provider<PolicyDownloadScheduler> policyDownloadSchedulerProvider;

    private Provider<ManualWorkerFactory> manualWorkerFactoryProvider;

    private Provider<MitmDetectorBase> mitmAnalyzerProvider;

    private Provider<WorkScheduler> workSchedulerProvider;

    /**
     * The host's ClearJob list. checkNotNull rejects a null list, but an empty list passes through
     * to ClearJobExecutorFactory unchanged.
     */
    private Provider<List<ClearJob>> clearJobsProvider;

    private Provider<AppListProcessorManager> appListProcessorManagerProvider;

    private Provider<ClearJobExecutor> clearJobExecutorProvider;

    private Provider<com.gallarix.root.LocaleInfo> rootLocaleInfoProvider;

    private Provider<ConnectivityListener> connectivityListenerProvider;

    private Provider<DevicePropertyDao> devicePropertyDaoProvider;

    /**
     * Cached and built last among the network objects. NetworkChangeBulkDetector wraps it, and
     * that detector in turn reaches NetworkChangeListener and ConnectivityChangeReceiver.
     */
    private Provider<ConnectivityChangeHandler> connectivityChangeHandlerProvider;

    private AppComponentImpl(AppModule appModuleParam,
                             CoreModule coreModuleParam,
                             AppSubcomponent appSubcomponentParam) {
        this.appModule = appModuleParam;
        this.coreModule = coreModuleParam;
        this.appSubcomponent = appSubcomponentParam;

        // The fields are assigned before initialize runs. Cached providers created there build
        // nothing until their first get(), so constructing the component does not yet query the
        // host for most objects.
        initialize(appModuleParam, coreModuleParam, appSubcomponentParam);
    }

    /**
     * The Builder constructor is private, so this is the only way to obtain one.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builds a new CacheFileManager from the module's Context on every call. It is called once per
     * DevicePropertiesWorker injection, so each of those workers gets its own reader.
     */
    private CacheFileManager createCacheFileManager() {
        return new CacheFileManager(ContextFactory.provideContext(this.appModule));
    }

    private void initialize(final AppModule appModuleParam,
                            final CoreModule coreModuleParam,
                            final AppSubcomponent appSubcomponentParam) {
        // One JsonConverter per component. AppThreatFactorsSyncer and every WifiInfoCollector built for the MITM
        // worker share it.
        this.jsonConverterProvider = DoubleCheck.provider(JsonConverterFactory.getInstance());
        // Unscoped. Each get() goes back to ContextFactory with the same AppModule, and it is
        // passed to more factories below than any other provider except the host-backed
        // ConfigPersistenceManager.
        this.contextProvider = ContextFactory.create(appModuleParam);
        // This provider is host-backed, so every get() calls appSubcomponent.getTrackerUtils() again
        // and rejects a null result. It is assigned early because OnDeviceDetection, the database
        // and OddApiClient all take it.
        this.trackerUtilsProvider = new TrackerUtilsProvider(appSubcomponentParam);
        // A single OnDeviceDetection, shared by OddSecrets and OddApiClient.
        this.onDeviceDetectionProvider = DoubleCheck.provider(OnDeviceDetectionFactory.create(appModuleParam,
                contextProvider, trackerUtilsProvider));
        // Cached, so TextCipher and the oddSecrets() getter share one OddSecrets. That object is
        // built over the single OnDeviceDetection.
        this.oddSecretsProvider = DoubleCheck.provider(OddSecretsFactory.create(onDeviceDetectionProvider));
        // Cached. The first get() from any DAO path builds the database with the Context and the
        // host's ITrackerUtils. Later DAO requests reuse the same AppDatabaseManager.
        this.databaseProvider = DoubleCheck.provider(AppDatabaseManagerFactory.newFactory(contextProvider, trackerUtilsProvider));
        // Not wrapped in DoubleCheck, so the DAO is derived again whenever it is requested.
        // ArpTable is held in DoubleCheck and is built only once.
        this.deviceDaoProvider = DeviceDaoFactory.create(coreModuleParam, databaseProvider);
        // Because ArpTable is cached, its DeviceDao is drawn only once, at ArpTable's first
        // construction.
        this.arpTableProvider = DoubleCheck.provider(ArpTableFactory.create(deviceDaoProvider));
        // Built with LogcatLogger's no-argument constructor on first use. Only logcatLogger()
        // reads this field.
        this.logcatLoggerProvider = DoubleCheck.provider(LogcatLogger::new);
        // The host-backed ConfigPersistenceManager feeds most of the graph below. If the host returns
        // null, each consumer fails when it is first built, not here.
        this.persistenceManagerProvider = new PersistenceManagerProvider(appSubcomponentParam);
        // Unscoped. packageInspector, AppScanner and the threats2 ThreatRepository each draw a
        // PackageManager from it when they are first built. The packageManager() getter bypasses
        // it.
        this.packageManagerProvider = PackageManagerFactory.create(appModuleParam, contextProvider);
        // Host-backed SecurityChecker, asked for again on each get(). It is passed to the
        // scanning, HTTP client, dex-loading, threat repository and network listener factories
        // below.
        this.securityCheckerProvider = new DeviceUtilsProvider(appSubcomponentParam);
        // Cached, so AppScanner, AppSetupTimesInfo and the packageInspector() getter share one
        // PackageInspector.
        this.packageInspectorProvider = DoubleCheck.provider(PackageInspectorFactory.create(packageManagerProvider));
        // Unscoped DAO provider. It is derived from the shared database and passed only to
        // AppScanner.
        this.appMetaDataModelDaoProvider = AppMetaDataModelDaoFactory.create(coreModuleParam, databaseProvider);
        // Unscoped and passed only to AppScanner, alongside the metadata DAO above.
        this.appSplitDataSourceProvider = AppSplitDataSourceFactory.create(coreModuleParam, databaseProvider);
        // A single AppScanner, shared by InstallationSourceInfo and by every AppListProcessorWorker.
        this.appScannerProvider = DoubleCheck.provider(AppScannerFactory.create(persistenceManagerProvider,
                packageManagerProvider,
                securityCheckerProvider,
                packageInspectorProvider,
                appMetaDataModelDaoProvider,
                appSplitDataSourceProvider));
        // Unscoped and read only by WorkScheduler's factory. workManager() reaches the same
        // factory method without using this field.
        this.workManagerProvider = WorkManagerFactory.create(coreModuleParam, contextProvider);
        // A single WorkerStatsTracker. WorkScheduler and the BaseWorker part of every injected worker
        // receive this same instance.
        this.workerTrackerProvider = DoubleCheck.provider(WorkerStatsTrackerFactory.getInstance());
        // Cached and passed only to WorkScheduler, which is itself cached, so one
        // ManualWorkerFactory serves the whole component.
        this.manualWorkerFactoryProvider = DoubleCheck.provider(ManualWorkerFactoryFactory.create(contextProvider));
        // Cached. DevicePropertiesScheduler, DailyTasksScheduler, PolicyDownloadScheduler,
        // AppListProcessorManager and RootDetectionManager all receive this one WorkScheduler, so
        // all their work requests pass through the same WorkManager wrapper.
        this.workSchedulerProvider = DoubleCheck.provider(WorkSchedulerFactory.create(workManagerProvider,
                workerTrackerProvider,
                manualWorkerFactoryProvider));
        // Cached and shared by DeviceEventDispatcher, BulkDetector, every AppListProcessorWorker,
        // every ApkUpdateReceiver and the appListProcessorManager() getter.
        this.appListProcessorManagerProvider = DoubleCheck.provider(AppListProcessorManagerFactory.create(contextProvider,
                securityCheckerProvider,
                workSchedulerProvider));
        // Cached, and read only by the device-info LocaleInfo factory below.
        this.rootLocaleInfoProvider = DoubleCheck.provider(com.gallarix.root.LocaleInfoFactory.create(contextProvider));
        // Unscoped and used only by DevicePropertiesScheduler. The devicePropertyDao() getter
        // calls the factory method directly instead.
        this.devicePropertyDaoProvider = DevicePropertyDaoFactory.create(coreModuleParam, databaseProvider);
        this.cacheFileManagerProvider = CacheFileManagerFactory.create(contextProvider);
        // Shared by ConnectivityChangeHandler and DeviceEventDispatcher. cacheFileManagerProvider is assigned just above
        // because this factory takes it.
        this.devicePropertiesSchedulerProvider = DoubleCheck.provider(DevicePropertiesSchedulerFactory.create(
                persistenceManagerProvider,
                devicePropertyDaoProvider,
                workSchedulerProvider,
                cacheFileManagerProvider));
        // The same nested type that httpClientProvider() returns, but this instance is created
        // once here and kept in a field.
        this.httpClientProvider = new HttpClientProvider(appSubcomponentParam);
        // The HTTP chain has three levels: one OkHttpClient, a builder derived from it, and a
        // configured builder derived from that builder. InsecureHttpClient, OkHttpClientWrapper and DefaultBaseHttpClient take
        // the plain builder. PinnedHttpClient, the alternate PinnedHttpClient and the alternate DefaultBaseHttpClient take
        // the configured one.
        this.okHttpClientProvider = DoubleCheck.provider(OkHttpClientFactory.create(coreModuleParam));
        // Unscoped builder derived from the cached OkHttpClient. InsecureHttpClient,
        // OkHttpClientWrapper and the primary DefaultBaseHttpClient each take a builder from it
        // when first built.
        this.okHttpClientBuilderProvider = OkHttpClientBuilderFactory.create(coreModuleParam, okHttpClientProvider);
        this.configuredOkHttpClientBuilderProvider = ConfiguredOkHttpClientBuilderFactory.create(coreModuleParam,
                okHttpClientBuilderProvider);
        // Host-backed NetworkUtils, queried on every get(). It feeds the pinned clients,
        // HttpRequestSender, the network listeners, the MITM utilities and AppAnalysisHandler.
        this.networkUtilsProvider = new NetworkUtilsProvider(appSubcomponentParam);
        // Unscoped system ConnectivityManager. The interceptor, ConnectivityChangeHandler,
        // NetworkChangeListener and the MITM utilities draw from it.
        this.connectivityManagerProvider = ConnectivityManagerFactory.create(appModuleParam, contextProvider);
        // Unscoped, so each HTTP client factory that takes it obtains its own Interceptor built
        // from a ConnectivityManager.
        this.networkInterceptorProvider = NetworkInterceptorFactory.create(coreModuleParam, connectivityManagerProvider);
        // Not wrapped in DoubleCheck, unlike the alternate PinnedHttpClient further down. Its only
        // consumer here is HttpRequestSender, which is a singleton.
        this.uploadPinnedHttpClientProvider = SyncServiceFactory.create(coreModuleParam,
                configuredOkHttpClientBuilderProvider,
                persistenceManagerProvider,
                networkUtilsProvider,
                securityCheckerProvider,
                networkInterceptorProvider);
        // Host-backed and asked again per get(). The nested class names do not match the types
        // they supply, so match each one by the type in its implements clause.
        this.deviceEventSourceProvider = new SessionInfoProvider(appSubcomponentParam);
        // Host-backed ApkUpdateHandler. Of the factories here, only HttpRequestSender's takes it.
        this.apkUpdateHandlerProvider = new RequestSignerProvider(appSubcomponentParam);
        // Host-backed TimeOutAwareClient, also passed only to HttpRequestSender.
        this.timeOutAwareClientProvider = new ApiConfigProvider(appSubcomponentParam);
        // HttpRequestSender combines four host-supplied objects with the PinnedHttpClient built locally: the
        // IHttpClient, the session, the request signer and the API config.
        this.httpRequestSenderProvider = DoubleCheck.provider(HttpRequestSenderFactory.create(httpClientProvider,
                uploadPinnedHttpClientProvider,
                deviceEventSourceProvider,
                apkUpdateHandlerProvider,
                timeOutAwareClientProvider,
                networkUtilsProvider));
        // These are the timeout preferences, not the default ones. sharedPreferences() resolves
        // the same source, while appPreferences() resolves the default preferences.
        this.timeoutPreferencesProvider = TimeoutPreferencesFactory.create(appModuleParam, contextProvider);
        // Cached TextCipher built over the single OddSecrets. It is returned by textCipher() and
        // passed to ServerDownBackoff.
        this.textCipherProvider = DoubleCheck.provider(TextCipherFactory.create(oddSecretsProvider));
        // Cached, combining the timeout preferences with the shared TextCipher.
        this.serverDownBackoffProvider = DoubleCheck.provider(ServerDownBackoffFactory.create(timeoutPreferencesProvider,
                textCipherProvider));
        // A single DailyTasksScheduler, shared by OddApiClient, DeviceEventDispatcher and every
        // DailyTasksWorker.
        this.dailyTasksSchedulerProvider = DoubleCheck.provider(() -> new DailyTasksScheduler(workSchedulerProvider.get()));
        // Host-backed GatewayApi. OddApiClient is its only consumer among the factories here.
        this.gatewayApiProvider = new PolicyListenerProvider(appSubcomponentParam);
        // Cached and shared by AppThreatFactorsSyncer, DeviceEventDispatcher and oddApiClient().
        // It holds the one DailyTasksScheduler and OnDeviceDetection described above.
        this.oddApiClientProvider = DoubleCheck.provider(PolicyApiFactory.create(dailyTasksSchedulerProvider,
                persistenceManagerProvider,
                onDeviceDetectionProvider,
                trackerUtilsProvider,
                gatewayApiProvider));
        // A single RootDetectionManager, shared by DevicePropertiesInfo, RootDetector, DeviceEventDispatcher and every
        // RootDetectionWorker.
        this.rootDetectionManagerProvider = DoubleCheck.provider(() -> new RootDetectionManager(persistenceManagerProvider.get(),
                workSchedulerProvider.get()));
        // The lambda calls persistenceManagerProvider.get() only when AppThreatFactorsUtils is
        // first requested. The host is therefore asked for ConfigPersistenceManager at that
        // moment, not during initialize. The DailyTasksScheduler and RootDetectionManager lambdas
        // above defer their lookups the same way.
        this.appThreatFactorsUtilsProvider = DoubleCheck.provider(() -> new AppThreatFactorsUtils(persistenceManagerProvider.get()));
        // Host-backed ThreatApi. AppThreatFactorsSyncer is its only consumer here.
        this.threatApiProvider = new ThreatListenerProvider(appSubcomponentParam);
        // The four action providers are unscoped. Only the IndicatorCollector that takes them is a
        // singleton.
        this.appSetupTimesInfoProvider = AppSetupTimesInfoFactory.create(packageInspectorProvider);
        // Unscoped wrapper over the cached AppScanner. Each IndicatorCollector construction draws
        // a new one, but each of them sees the same scanner.
        this.installationSourceInfoProvider = InstallationSourceInfoFactory.create(appScannerProvider);
        // Unscoped, and derived from the cached root-package LocaleInfo.
        this.localeInfoProvider = com.gallarix.deviceinfo.LocaleInfoFactory.create(rootLocaleInfoProvider);
        // Unscoped. It reads the host's ConfigPersistenceManager and the shared
        // RootDetectionManager.
        this.devicePropertiesInfoProvider = DevicePropertiesInfoFactory.create(persistenceManagerProvider, rootDetectionManagerProvider);
        // InstallationPathInfoFactory.getInstance() is passed inline because no other consumer takes it.
        this.indicatorCollectorProvider = DoubleCheck.provider(IndicatorCollectorFactory.create(securityCheckerProvider,
                appSetupTimesInfoProvider,
                InstallationPathInfoFactory.getInstance(),
                installationSourceInfoProvider,
                localeInfoProvider,
                devicePropertiesInfoProvider));
        // AppThreatFactorsSyncer needs the threat store, action dispatcher and policy manager built above.
        // AppAnalysisHandler later takes this same instance.
        this.appThreatFactorsSyncerProvider = DoubleCheck.provider(PolicyFactory.create(jsonConverterProvider,
                persistenceManagerProvider,
                threatApiProvider,
                oddApiClientProvider,
                trackerUtilsProvider,
                indicatorCollectorProvider,
                appThreatFactorsUtilsProvider));
        // One EventRecorder for the component. The MITM, device properties, root detection and app list
        // workers all receive this instance, so anything it tracks is shared across those worker
        // types.
        this.eventRecorderProvider = DoubleCheck.provider(EventRecorderFactory.getInstance());
        // Host-backed DexKeyRetriever, consumed only by DexLoader.
        this.dexKeyRetrieverProvider = new DexSourceProvider(appSubcomponentParam);
        // Cached, so the MITM utilities, the root detection utilities and both MITM and root
        // workers share one DexLoader.
        this.dexLoaderProvider = DoubleCheck.provider(DexLoaderFactory.create(contextProvider,
                persistenceManagerProvider,
                securityCheckerProvider,
                dexKeyRetrieverProvider));
        // Cached, from a no-argument factory instance, and read only by dateMonthCalculator().
        this.dateMonthCalculatorProvider = DoubleCheck.provider(DateMonthCalculatorFactory.getInstance());
        // Cached and given to every DevicePropertiesWorker and RootDetectionWorker as their
        // attribute policy, so both worker types share one scanner.
        this.systemPropertyScannerProvider = DoubleCheck.provider(SystemPropertyScannerFactory.getInstance());
        // Cached, and returned by checkRunner().
        this.heartbleedCheckProvider = DoubleCheck.provider(HeartbleedCheckFactory.getInstance());
        // Built from the plain builder. Unlike the pinned and DefaultBaseHttpClient factories,
        // this factory receives no NetworkUtils.
        this.insecureHttpClientProvider = DoubleCheck.provider(ApiServiceFactory.create(coreModuleParam,
                okHttpClientBuilderProvider,
                securityCheckerProvider,
                networkInterceptorProvider));
        // Same three inputs as InsecureHttpClient, but a different factory and result type.
        // okHttpClientWrapper() returns it.
        this.okHttpClientWrapperProvider = DoubleCheck.provider(InsecureMtpClientFactory.create(coreModuleParam,
                okHttpClientBuilderProvider,
                securityCheckerProvider,
                networkInterceptorProvider));
        // The cached PinnedHttpClient from NetworkServiceFactory, separate from the
        // uploadPinnedHttpClientProvider instance that HttpRequestSender uses.
        this.pinnedHttpClientProvider = DoubleCheck.provider(NetworkServiceFactory.create(coreModuleParam,
                configuredOkHttpClientBuilderProvider,
                networkUtilsProvider,
                securityCheckerProvider,
                networkInterceptorProvider));
        // Host-backed root-package ThreatRepository, passed only into the threats2
        // ThreatRepository below.
        this.rootThreatRepositoryProvider = new AppUtilsProvider(appSubcomponentParam);
        // Cached and shared by DeviceEventDispatcher, AppAnalysisHandler and threatRepository().
        // It wraps the host's repository together with locally built inputs.
        this.threatRepositoryProvider = DoubleCheck.provider(ThreatRepositoryFactory.create(persistenceManagerProvider,
                securityCheckerProvider,
                rootThreatRepositoryProvider,
                packageManagerProvider));
        // Cached, built from the Context, and shared by the root detection utilities, both
        // property-worker types and commonUtils().
        this.commonUtilsProvider = DoubleCheck.provider(CommonUtils_Factory.create(contextProvider));
        // Primary DefaultBaseHttpClient, built from the plain builder.
        this.apiClientProvider = DoubleCheck.provider(ApiClientFactory.create(coreModuleParam,
                okHttpClientBuilderProvider,
                networkUtilsProvider,
                securityCheckerProvider,
                networkInterceptorProvider));
        // Alternate DefaultBaseHttpClient. Its only difference from the primary one here is the
        // configured builder and the factory.
        this.altApiClientProvider = DoubleCheck.provider(AltApiClientFactory.create(coreModuleParam,
                configuredOkHttpClientBuilderProvider,
                networkUtilsProvider,
                securityCheckerProvider,
                networkInterceptorProvider));
        // The worker class comes from the host, which is asked again on each get(). PolicyDownloadScheduler
        // is its only consumer.
        this.workerClassProvider = new WorkerClassProvider(appSubcomponentParam);
        // PolicyDownloadScheduler is unscoped here. Its only consumer below is DeviceEventDispatcher.
        this.policyDownloadSchedulerProvider = PolicyDownloadSchedulerFactory.create(workSchedulerProvider,
                persistenceManagerProvider,
                workerClassProvider);
        // Host-backed MITM detector used by ConnectivityChangeHandler and DeviceEventDispatcher.
        // MitmDetectionWorker fetches the same host method directly.
        this.mitmAnalyzerProvider = new MitmAnalyzerProvider(appSubcomponentParam);
        this.clearJobsProvider = new PluginListProvider(appSubcomponentParam);
        // Unscoped, so each get() builds a new executor. DeviceEventDispatcher, being cached,
        // draws one only when it is first built.
        this.clearJobExecutorProvider = ClearJobExecutorFactory.create(clearJobsProvider);
        // Host-backed ConnectivityListener for ConnectivityChangeHandler. The worker injectors
        // call getConnectivityListener() directly instead.
        this.connectivityListenerProvider = new ReporterProvider(appSubcomponentParam);
        // ConnectivityChangeHandler needs devicePropertiesSchedulerProvider, which is assigned earlier, as
        // well as the host's MITM analyzer, session and reporter.
        this.connectivityChangeHandlerProvider = DoubleCheck.provider(ConnectivityChangeHandlerFactory.create(persistenceManagerProvider,
                networkUtilsProvider,
                connectivityManagerProvider,
                mitmAnalyzerProvider,
                deviceEventSourceProvider,
                connectivityListenerProvider,
                devicePropertiesSchedulerProvider));
        // One NetworkChangeBulkDetector, shared by NetworkChangeListener and by every
        // ConnectivityChangeReceiver injected through receiverHandle().
        this.networkChangeBulkDetectorProvider = DoubleCheck.provider(NetworkChangeBulkDetectorFactory.create(
                connectivityChangeHandlerProvider));
        // Cached. It receives the single NetworkChangeBulkDetector, so its reports and those of
        // ConnectivityChangeReceiver flow into the same ConnectivityChangeHandler.
        this.networkChangeListenerProvider = DoubleCheck.provider(NetworkChangeListenerFactory.create(contextProvider,
                securityCheckerProvider,
                networkUtilsProvider,
                connectivityManagerProvider,
                networkChangeBulkDetectorProvider));
        // DeviceEventDispatcher takes thirteen providers from above, so it comes after all of them. Nothing
        // in its chain is created until deviceEventDispatcher() is first called.
        this.deviceEventDispatcherProvider = DoubleCheck.provider(DeviceEventDispatcherFactory.create(contextProvider,
                persistenceManagerProvider,
                appListProcessorManagerProvider,
                devicePropertiesSchedulerProvider,
                securityCheckerProvider,
                policyDownloadSchedulerProvider,
                oddApiClientProvider,
                mitmAnalyzerProvider,
                rootDetectionManagerProvider,
                clearJobExecutorProvider,
                threatRepositoryProvider,
                dailyTasksSchedulerProvider,
                networkChangeListenerProvider));
        // Host-backed BulkListener, consumed only by BulkDetector.
        this.bulkListenerProvider = new ApkUpdateListenerProvider(appSubcomponentParam);
        // Unscoped Handler from CoreModule. BulkDetector is cached, so it draws one Handler at its
        // first construction.
        this.handlerProvider = HandlerFactory.create(coreModuleParam);
        // Every ApkUpdateReceiver shares this one BulkDetector. Its Handler comes from
        // CoreModule.
        this.bulkDetectorProvider = DoubleCheck.provider(BulkDetectorFactory.create(persistenceManagerProvider,
                bulkListenerProvider,
                appListProcessorManagerProvider,
                handlerProvider));
        // Cached MigrationRunner built over the host's ConfigPersistenceManager. migrationRunner()
        // returns it.
        this.migrationRunnerProvider = DoubleCheck.provider(MigrationRunnerFactory.create(persistenceManagerProvider));
        // Not cached here. The provider itself is handed to each MitmDetectionWorker, so the
        // worker controls when an IMitmUtils is obtained.
        this.mitmUtilsProvider = MitmUtilsFactory.create(coreModuleParam,
                dexLoaderProvider,
                networkUtilsProvider,
                connectivityManagerProvider);
        // Not cached here either. Like the MITM utilities, RootDetectionWorker receives the
        // provider rather than an instance.
        this.rootDetectionProvider = RootDetectionFactory.create(coreModuleParam,
                contextProvider,
                dexLoaderProvider,
                persistenceManagerProvider,
                commonUtilsProvider);
        // Cached, so every RootDetectionWorker receives the same RootDetector, which shares the
        // single RootDetectionManager.
        this.rootDetectorProvider = DoubleCheck.provider(RootDetectorFactory.create(persistenceManagerProvider,
                deviceEventSourceProvider,
                rootDetectionManagerProvider));
        // Host-backed ThreatDetectorBase. Only AppAnalysisHandler takes it through this field,
        // while the property workers call getThreatDetector() directly.
        this.threatDetectorProvider = new ThreatUtilsProvider(appSubcomponentParam);
        // Host-backed ThreatScanResultHandler, used the same way: AppAnalysisHandler through this
        // field, the property workers through direct host calls.
        this.threatScanResultHandlerProvider = new AppInfoSourceProvider(appSubcomponentParam);
        // Comes last because it takes appThreatFactorsSyncerProvider and appThreatFactorsUtilsProvider. Only
        // AppListProcessorWorker receives it.
        this.appAnalysisHandlerProvider = DoubleCheck.provider(AppAnalysisHandlerFactory.create(networkUtilsProvider,
                persistenceManagerProvider,
                threatDetectorProvider,
                appThreatFactorsSyncerProvider,
                appThreatFactorsUtilsProvider,
                threatScanResultHandlerProvider,
                threatRepositoryProvider));
    }

    @Override
    public DeviceEventDispatcher deviceEventDispatcher() {
        // The first call builds DeviceEventDispatcher and its whole dependency chain. Later calls return the
        // same instance.
        return deviceEventDispatcherProvider.get();
    }

    /**
     * Returns the cached sender. The first call builds it together with the upload
     * PinnedHttpClient and the configured builder chain behind it.
     */
    @Override
    public HttpRequestSender httpRequestSender() {
        return httpRequestSenderProvider.get();
    }

    /**
     * Calls the factory on every request and caches nothing here. The MITM Wi-Fi collector gets
     * its WifiManager from the same factory method.
     */
    @Override
    public WifiManager wifiManager() {
        return WifiManagerFactory.provideWifiManager(this.appModule);
    }

    @Override
    public EventRecorder eventRecorder() {
        return eventRecorderProvider.get();
    }

    @Override
    public ScannedFilesDao scannedFilesDao() {
        // Derives the DAO from the cached database on each call. The first DAO request of any kind
        // creates the database.
        return DatabaseRecordStoreFactory.provideDatabaseRecordStore(this.coreModule, databaseProvider.get());
    }

    /**
     * Builds a new builder from the one shared OkHttpClient on every call. It matches what
     * okHttpClientBuilderProvider yields, but does not read that field.
     */
    @Override
    public OkHttpClient.Builder okHttpBuilder() {
        return OkHttpClientBuilderFactory.provideOkHttpClientBuilder(this.coreModule,
                okHttpClientProvider.get());
    }

    @Override
    public ArpTable arpTable() {
        return arpTableProvider.get();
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
    public ThreatRepository threatRepository() {
        return threatRepositoryProvider.get();
    }

    @Override
    public TextCipher textCipher() {
        return textCipherProvider.get();
    }

    @Override
    public SystemPropertyScanner systemPropertyScanner() {
        return systemPropertyScannerProvider.get();
    }

    @Override
    public WorkManager workManager() {
        // Uses the factory method directly with a fresh Context lookup rather than
        // workManagerProvider, but passes the same module and Context source.
        return WorkManagerFactory.provideWorkManager(this.coreModule,
                ContextFactory.provideContext(this.appModule));
    }

    @Override
    public LogcatLogger logcatLogger() {
        return logcatLoggerProvider.get();
    }

    @Override
    public DevicePropertiesScheduler devicePropertiesScheduler() {
        return devicePropertiesSchedulerProvider.get();
    }

    @Override
    public NetworkChangeListener networkChangeListener() {
        return networkChangeListenerProvider.get();
    }

    @Override
    public DateMonthCalculator dateMonthCalculator() {
        return dateMonthCalculatorProvider.get();
    }

    @Override
    public DefaultBaseHttpClient defaultBaseHttpClient() {
        return apiClientProvider.get();
    }

    @Override
    public SharedPreferences sharedPreferences() {
        // The same timeout preferences that timeoutPreferencesProvider resolves.
        // appPreferences() returns a different source.
        return TimeoutPreferencesFactory.provideTimeoutPreferences(this.appModule,
                ContextFactory.provideContext(this.appModule));
    }

    @Override
    public HeartbleedCheck checkRunner() {
        return heartbleedCheckProvider.get();
    }

    @Override
    public AppThreatFactorsSyncer appThreatFactorsSyncer() {
        return appThreatFactorsSyncerProvider.get();
    }

    @Override
    public PackageInspector packageInspector() {
        return packageInspectorProvider.get();
    }

    @Override
    public DevicePropertyDao devicePropertyDao() {
        // Derives the DAO anew on every call. The worker injectors call this method too, so
        // RootDetectionWorker's two DAO members come from two separate calls.
        return DevicePropertyDaoFactory.provideDevicePropertyDao(this.coreModule, databaseProvider.get());
    }

    @Override
    public DailyTasksScheduler dailyTasksScheduler() {
        return dailyTasksSchedulerProvider.get();
    }

    @Override
    public OddApiClient oddApiClient() {
        return oddApiClientProvider.get();
    }

    @Override
    public AppScanner appScanner() {
        return appScannerProvider.get();
    }

    @Override
    public Context context() {
        // Goes to ContextFactory each time with the stored AppModule, the same source that
        // contextProvider uses.
        return ContextFactory.provideContext(this.appModule);
    }

    @Override
    public ConnectivityManager connectivityManager() {
        // Fresh lookup per call, independent of connectivityManagerProvider. okHttpClient() relies
        // on this method.
        return ConnectivityManagerFactory.provideConnectivityManager(this.appModule,
                ContextFactory.provideContext(this.appModule));
    }

    @Override
    public PolicyGroupDao policyGroupDao() {
        // Another DAO derived per call from the shared database, via DatabaseStoreFactory.
        return DatabaseStoreFactory.provideDatabaseStore(this.coreModule, databaseProvider.get());
    }

    @Override
    public PolicyMitigationDao policyMitigationDao() {
        // Derived per call from the shared database, via DatabaseMetaStoreFactory.
        return DatabaseMetaStoreFactory.provideDatabaseMetaStore(this.coreModule, databaseProvider.get());
    }

    @Override
    public AppDatabaseManager appDatabaseManager() {
        // Returns the one cached database that every DAO above is derived from.
        return databaseProvider.get();
    }

    @Override
    public OddSecrets oddSecrets() {
        return oddSecretsProvider.get();
    }

    @Override
    public WorkerStatsTracker workerStatsTracker() {
        return workerTrackerProvider.get();
    }

    @Override
    public OkHttpClientWrapper okHttpClientWrapper() {
        return okHttpClientWrapperProvider.get();
    }

    @Override
    public JsonConverter jsonConverter() {
        return jsonConverterProvider.get();
    }

    @Override
    public MigrationRunner migrationRunner() {
        return migrationRunnerProvider.get();
    }

    @Override
    public BasicThreatDao basicThreatDao() {
        // Derived per call from the shared database, like the other DAO getters.
        return BasicThreatDaoFactory.provideBasicThreatDao(this.coreModule, databaseProvider.get());
    }

    @Override
    public AppListProcessorManager appListProcessorManager() {
        return appListProcessorManagerProvider.get();
    }

    @Override
    public InsecureHttpClient insecureHttpClient() {
        return insecureHttpClientProvider.get();
    }

    @Override
    public com.gallarix.http2.HttpClientProvider httpClientProvider() {
        // Creates a new wrapper on every call. The wrapper holds no client of its own and asks the
        // host on each of its get() calls.
        return new HttpClientProvider(appSubcomponent);
    }

    @Override
    public AppThreatFactorsUtils appThreatFactorsUtils() {
        return appThreatFactorsUtilsProvider.get();
    }

    @Override
    public SharedPreferences appPreferences() {
        // The main preferences from MainPreferencesFactory. This is a different source from the
        // timeout preferences returned by sharedPreferences().
        return MainPreferencesFactory.provideMainPreferences(this.appModule,
                ContextFactory.provideContext(this.appModule));
    }

    @Override
    public RootDetectionManager rootDetectionManager() {
        return rootDetectionManagerProvider.get();
    }

    @Override
    public PackageManager packageManager() {
        // Fresh lookup per call, not read from packageManagerProvider.
        return PackageManagerFactory.providePackageManager(this.appModule,
                ContextFactory.provideContext(this.appModule));
    }

    @Override
    public Interceptor okHttpClient() {
        // Returns the network Interceptor built per call from connectivityManager(), not the
        // instance from networkInterceptorProvider.
        return NetworkInterceptorFactory.provideInterceptor(this.coreModule, connectivityManager());
    }

    @Override
    public ReceiverHandle receiverHandle(ReceiverModule receiverModuleParam) {
        // A null module throws here. Each call returns a new injector, and every one of them reads
        // the same cached objects from this component.
        Preconditions.checkNotNull(receiverModuleParam);
        return new ReceiverInjectorImpl(receiverModuleParam);
    }

    @Override
    public WorkComponent workComponent(WorkerModule workerModuleParam) {
        // Same rule as receiverHandle(): a null module is rejected, and each call yields a new,
        // stateless injector.
        Preconditions.checkNotNull(workerModuleParam);
        return new WorkerInjectorImpl(workerModuleParam);
    }

    /**
     * Holds no state of its own. Cached objects are therefore shared across all WorkComponent
     * instances, while host lookups repeat on every injection.
     */
    private final class WorkerInjectorImpl implements WorkComponent {

        private WorkerInjectorImpl(WorkerModule workerModuleParam) {
        }

        /**
         * Creates a new collector for each MITM worker injection. Its WifiManager and host objects
         * are looked up fresh, while ArpTable and JsonConverter are the component's shared instances.
         */
        private ArpPoisonDetector createArpPoisonDetector() {
            return new ArpPoisonDetector(
                    WifiManagerFactory.provideWifiManager(AppComponentImpl.this.appModule),
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.getSecurityChecker(), "Cannot return null from a non-@Nullable component method"),
                    AppComponentImpl.this.arpTableProvider.get(),
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.getConfigPersistenceManager(), "Cannot return null from a non-@Nullable component method"),
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.getNetworkUtils(), "Cannot return null from a non-@Nullable component method"),
                    AppComponentImpl.this.jsonConverterProvider.get());
        }

        private MitmDetectionWorker injectMitmWorker(
                MitmDetectionWorker mitmDetectionWorker) {
            // Each inject path sets the BaseWorker tracker first, from the shared
            // WorkerStatsTracker, before any worker-specific member.
            BaseWorker_MembersInjector.injectTracker(mitmDetectionWorker,
                    AppComponentImpl.this.workerTrackerProvider.get());
            // Fetched straight from the host rather than through persistenceManagerProvider. If it
            // is null, this throws and stops injection partway, leaving the members set earlier in
            // place.
            MitmDetectionWorkerMembersInjector.injectPersistence(mitmDetectionWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.getConfigPersistenceManager(), "Cannot return null from a non-@Nullable component method"));
            MitmDetectionWorkerMembersInjector.injectWifiMitmManager(mitmDetectionWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.getMitmDetector(), "Cannot return null from a non-@Nullable component method"));
            MitmDetectionWorkerMembersInjector.injectNetworkUtils(mitmDetectionWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.getNetworkUtils(), "Cannot return null from a non-@Nullable component method"));
            // Receives the provider, not a value, so any IMitmUtils the worker later requests is
            // produced at that time.
            MitmDetectionWorkerMembersInjector.injectMitmUtilsProvider(mitmDetectionWorker,
                    AppComponentImpl.this.mitmUtilsProvider);
            MitmDetectionWorkerMembersInjector.injectIndicatorManager(mitmDetectionWorker,
                    AppComponentImpl.this.eventRecorderProvider.get());
            MitmDetectionWorkerMembersInjector.injectRealTimeReportUtils(mitmDetectionWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.getConnectivityListener(), "Cannot return null from a non-@Nullable component method"));
            // Each MITM worker gets its own collector. Its host lookups happen now and throw on
            // null just like the direct calls around it.
            MitmDetectionWorkerMembersInjector.injectArpMonitor(mitmDetectionWorker,
                    createArpPoisonDetector());
            // The shared DexLoader. The first worker injection to reach this line may be the call
            // that builds it.
            MitmDetectionWorkerMembersInjector.injectDexLoader(mitmDetectionWorker,
                    AppComponentImpl.this.dexLoaderProvider.get());
            MitmDetectionWorkerMembersInjector.injectLocalServerService(mitmDetectionWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.getDeviceEventSource(), "Cannot return null from a non-@Nullable component method"));
            MitmDetectionWorkerMembersInjector.injectDeviceStatusUtils(mitmDetectionWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.getSecurityChecker(), "Cannot return null from a non-@Nullable component method"));
            return mitmDetectionWorker;
        }

        /**
         * Java selects each inject overload at compile time from the argument's static type, so a
         * caller must pass the concrete worker type.
         */
        @Override
        public void inject(MitmDetectionWorker mitmDetectionWorker) {
            injectMitmWorker(mitmDetectionWorker);
        }

        @Override
        public void inject(DevicePropertiesWorker devicePropertiesWorker) {
            injectDevicePropertiesWorker(devicePropertiesWorker);
        }

        @Override
        public void inject(RootDetectionWorker rootDetectionWorker) {
            injectRootDetectionWorker(rootDetectionWorker);
        }

        @Override
        public void inject(AppListProcessorWorker appListProcessorWorker) {
            injectAppListWorker(appListProcessorWorker);
        }

        @Override
        public void inject(DailyTasksWorker dailyTasksWorker) {
            injectDailyTasksWorker(dailyTasksWorker);
        }

        private DevicePropertiesWorker injectDevicePropertiesWorker(
                DevicePropertiesWorker devicePropertiesWorker) {
            BaseWorker_MembersInjector.injectTracker(devicePropertiesWorker,
                    AppComponentImpl.this.workerTrackerProvider.get());
            // The seven BasePropertiesWorker members here repeat, in the same order and from the
            // same sources, in injectRootDetectionWorker.
            BasePropertiesWorkerMembersInjector.injectAttributePolicy(devicePropertiesWorker,
                    AppComponentImpl.this.systemPropertyScannerProvider.get());
            // Calls the component getter, which derives a new DAO from the shared database for
            // this injection.
            BasePropertiesWorkerMembersInjector.injectDevicePropertyDao(devicePropertiesWorker,
                    AppComponentImpl.this.devicePropertyDao());
            BasePropertiesWorkerMembersInjector.injectCommonUtils(devicePropertiesWorker,
                    AppComponentImpl.this.commonUtilsProvider.get());
            BasePropertiesWorkerMembersInjector.injectPersistenceManager(devicePropertiesWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.getConfigPersistenceManager(), "Cannot return null from a non-@Nullable component method"));
            // A direct host call, separate from threatDetectorProvider. A null result throws
            // before the remaining members are set.
            BasePropertiesWorkerMembersInjector.injectThreatDetector(devicePropertiesWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.getThreatDetector(), "Cannot return null from a non-@Nullable component method"));
            BasePropertiesWorkerMembersInjector.injectThreatReporter(devicePropertiesWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.getThreatScanResultHandler(), "Cannot return null from a non-@Nullable component method"));
            BasePropertiesWorkerMembersInjector.injectPropertyNotifier(devicePropertiesWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.getConnectivityListener(), "Cannot return null from a non-@Nullable component method"));
            DevicePropertiesWorkerMembersInjector.injectScanStateTracker(devicePropertiesWorker,
                    AppComponentImpl.this.eventRecorderProvider.get());
            // Uses createCacheFileManager(), so each injection gets a new manager rather than one
            // obtained through cacheFileManagerProvider.
            DevicePropertiesWorkerMembersInjector.injectPropertyCache(devicePropertiesWorker,
                    AppComponentImpl.this.createCacheFileManager());
            // The host's collectors are handed over as returned. checkNotNull only guards against
            // a null return.
            DevicePropertiesWorkerMembersInjector.injectDetectors(devicePropertiesWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.getDevicePropertyCollectors(), "Cannot return null from a non-@Nullable component method"));
            return devicePropertiesWorker;
        }

        /**
         * Begins with the same tracker and base members as the device properties worker, then adds
         * the root-specific ones.
         */
        private RootDetectionWorker injectRootDetectionWorker(
                RootDetectionWorker rootDetectionWorker) {
            BaseWorker_MembersInjector.injectTracker(rootDetectionWorker,
                    AppComponentImpl.this.workerTrackerProvider.get());
            BasePropertiesWorkerMembersInjector.injectAttributePolicy(rootDetectionWorker,
                    AppComponentImpl.this.systemPropertyScannerProvider.get());
            BasePropertiesWorkerMembersInjector.injectDevicePropertyDao(rootDetectionWorker,
                    AppComponentImpl.this.devicePropertyDao());
            BasePropertiesWorkerMembersInjector.injectCommonUtils(rootDetectionWorker,
                    AppComponentImpl.this.commonUtilsProvider.get());
            BasePropertiesWorkerMembersInjector.injectPersistenceManager(rootDetectionWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.getConfigPersistenceManager(), "Cannot return null from a non-@Nullable component method"));
            BasePropertiesWorkerMembersInjector.injectThreatDetector(rootDetectionWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.getThreatDetector(), "Cannot return null from a non-@Nullable component method"));
            BasePropertiesWorkerMembersInjector.injectThreatReporter(rootDetectionWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.getThreatScanResultHandler(), "Cannot return null from a non-@Nullable component method"));
            BasePropertiesWorkerMembersInjector.injectPropertyNotifier(rootDetectionWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.getConnectivityListener(), "Cannot return null from a non-@Nullable component method"));
            // Passes the unscoped root detection provider itself, so each IRootDetection the
            // worker requests is built on demand.
            RootDetectionWorker_MembersInjector.injectRootDetectionProvider(rootDetectionWorker,
                    AppComponentImpl.this.rootDetectionProvider);
            RootDetectionWorker_MembersInjector.injectRootDetectionManager(rootDetectionWorker,
                    AppComponentImpl.this.rootDetectionManagerProvider.get());
            // Shared RootDetector. It and the RootDetectionManager injected just above use the
            // same manager instance.
            RootDetectionWorker_MembersInjector.injectRootDetector(rootDetectionWorker,
                    AppComponentImpl.this.rootDetectorProvider.get());
            RootDetectionWorker_MembersInjector.injectWorkingIndicatorManager(rootDetectionWorker,
                    AppComponentImpl.this.eventRecorderProvider.get());
            // A second call to devicePropertyDao(), separate from the one that set the base DAO
            // member.
            RootDetectionWorker_MembersInjector.injectDevicePropertyModelDao(rootDetectionWorker,
                    AppComponentImpl.this.devicePropertyDao());
            RootDetectionWorker_MembersInjector.injectRealTimeReportUtils(rootDetectionWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.getConnectivityListener(), "Cannot return null from a non-@Nullable component method"));
            // The same DexLoader that MitmDetectionWorker receives.
            RootDetectionWorker_MembersInjector.injectDexLoader(rootDetectionWorker,
                    AppComponentImpl.this.dexLoaderProvider.get());
            return rootDetectionWorker;
        }

        /**
         * AppScanner, AppListProcessorManager and AppAnalysisHandler are the component's single
         * instances. The same AppListProcessorManager is shared with ApkUpdateReceiver and DeviceEventDispatcher.
         */
        private AppListProcessorWorker injectAppListWorker(
                AppListProcessorWorker appListProcessorWorker) {
            // Tracker first, as in the other inject paths.
            BaseWorker_MembersInjector.injectTracker(appListProcessorWorker,
                    AppComponentImpl.this.workerTrackerProvider.get());
            AppListProcessorWorkerInjector.injectAppListRepository(appListProcessorWorker,
                    AppComponentImpl.this.appScannerProvider.get());
            AppListProcessorWorkerInjector.injectWorkingIndicatorManager(appListProcessorWorker,
                    AppComponentImpl.this.eventRecorderProvider.get());
            AppListProcessorWorkerInjector.injectPersistenceManager(appListProcessorWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.getConfigPersistenceManager(), "Cannot return null from a non-@Nullable component method"));
            // Host-supplied ScanResultListener, fetched directly for each injection.
            AppListProcessorWorkerInjector.injectNotificationHelper(appListProcessorWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.getScanResultListener(), "Cannot return null from a non-@Nullable component method"));
            AppListProcessorWorkerInjector.injectAppAnalysisHandler(appListProcessorWorker,
                    AppComponentImpl.this.appAnalysisHandlerProvider.get());
            AppListProcessorWorkerInjector.injectAppListProcessorManager(appListProcessorWorker,
                    AppComponentImpl.this.appListProcessorManagerProvider.get());
            AppListProcessorWorkerInjector.injectRealTimeReportUtils(appListProcessorWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.getConnectivityListener(), "Cannot return null from a non-@Nullable component method"));
            return appListProcessorWorker;
        }

        /**
         * The runner comes from the host. The manager is the shared DailyTasksScheduler that
         * OddApiClient and DeviceEventDispatcher also use.
         */
        private DailyTasksWorker injectDailyTasksWorker(
                DailyTasksWorker dailyTasksWorker) {
            BaseWorker_MembersInjector.injectTracker(dailyTasksWorker,
                    AppComponentImpl.this.workerTrackerProvider.get());
            // Host-supplied daily tasks, fetched directly. A null result throws before the
            // scheduler is injected.
            DailyTasksWorkerInjector.injectDailyTasks(dailyTasksWorker,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.getDailyTasks(), "Cannot return null from a non-@Nullable component method"));
            DailyTasksWorkerInjector.injectDailyTasksScheduler(dailyTasksWorker,
                    AppComponentImpl.this.dailyTasksSchedulerProvider.get());
            return dailyTasksWorker;
        }
    }

    /**
     * Stateless like the worker injector, so every ReceiverHandle shares this component's cached
     * detectors and managers.
     */
    private final class ReceiverInjectorImpl implements ReceiverHandle {

        private ApkUpdateReceiver injectApkUpdateReceiver(
                ApkUpdateReceiver apkUpdateReceiver) {
            // Receives the shared BulkDetector and AppListProcessorManager. DeviceEventSource is fetched
            // from the host and must not be null.
            ApkUpdateReceiverInjector.injectBulkDetector(apkUpdateReceiver,
                    AppComponentImpl.this.bulkDetectorProvider.get());
            ApkUpdateReceiverInjector.injectAppListProcessor(apkUpdateReceiver,
                    AppComponentImpl.this.appListProcessorManagerProvider.get());
            ApkUpdateReceiverInjector.injectLocalServerService(apkUpdateReceiver,
                    Preconditions.checkNotNull(AppComponentImpl.this.appSubcomponent.getDeviceEventSource(), "Cannot return null from a non-@Nullable component method"));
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
            // Only the NetworkChangeBulkDetector is set, and no host object is fetched, so this
            // path cannot fail on a null host result.
            injectConnectivityReceiver(connectivityChangeReceiver);
        }

        private ConnectivityChangeReceiver injectConnectivityReceiver(
                ConnectivityChangeReceiver connectivityChangeReceiver) {
            // The same instance that NetworkChangeListener's factory receives.
            ConnectivityChangeReceiverInjector.injectBulkDetector(connectivityChangeReceiver,
                    AppComponentImpl.this.networkChangeBulkDetectorProvider.get());
            return connectivityChangeReceiver;
        }
    }

    // The providers below expose dependencies supplied by the host component.

    private static class AppInfoSourceProvider implements Provider<ThreatScanResultHandler> {

        private final AppSubcomponent delegateComponent;

        AppInfoSourceProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public ThreatScanResultHandler get() {
            // Calls the host on every get(), so the host decides whether the same handler comes
            // back each time. A null result throws with this message instead of entering the
            // graph.
            return Preconditions.checkNotNull(delegateComponent.getThreatScanResultHandler(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Feeds the host's ThreatDetectorBase to AppAnalysisHandler's factory. The property workers
     * call the same host method directly.
     */
    private static class ThreatUtilsProvider implements Provider<ThreatDetectorBase> {

        private final AppSubcomponent delegateComponent;

        ThreatUtilsProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public ThreatDetectorBase get() {
            return Preconditions.checkNotNull(delegateComponent.getThreatDetector(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Supplies BulkListener to BulkDetector. Since BulkDetector is cached, the host is asked only
     * when that detector is first built, unless the detector holds on to this provider.
     */
    private static class ApkUpdateListenerProvider implements Provider<BulkListener> {

        private final AppSubcomponent delegateComponent;

        ApkUpdateListenerProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public BulkListener get() {
            return Preconditions.checkNotNull(delegateComponent.getBulkListener(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Supplies ConnectivityListener to ConnectivityChangeHandler. The workers obtain theirs
     * through direct host calls.
     */
    private static class ReporterProvider implements Provider<ConnectivityListener> {

        private final AppSubcomponent delegateComponent;

        ReporterProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public ConnectivityListener get() {
            return Preconditions.checkNotNull(delegateComponent.getConnectivityListener(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Returns the host's List of ClearJob as given. Only a null list is rejected.
     */
    private static class PluginListProvider implements Provider<List<ClearJob>> {

        private final AppSubcomponent delegateComponent;

        PluginListProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public List<ClearJob> get() {
            return Preconditions.checkNotNull(delegateComponent.getClearJobs(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Supplies MitmDetectorBase to ConnectivityChangeHandler and DeviceEventDispatcher.
     */
    private static class MitmAnalyzerProvider implements Provider<MitmDetectorBase> {

        private final AppSubcomponent delegateComponent;

        MitmAnalyzerProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public MitmDetectorBase get() {
            return Preconditions.checkNotNull(delegateComponent.getMitmDetector(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Returns a worker Class for PolicyDownloadScheduler. A null class throws at the point it is
     * requested.
     */
    private static class WorkerClassProvider implements Provider<Class<? extends BaseWorker>> {

        private final AppSubcomponent delegateComponent;

        WorkerClassProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public Class<? extends BaseWorker> get() {
            return Preconditions.checkNotNull(delegateComponent.getWorkerClass(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Supplies the root-package ThreatRepository that the threats2 ThreatRepository is built on.
     */
    private static class AppUtilsProvider implements Provider<com.gallarix.root.ThreatRepository> {

        private final AppSubcomponent delegateComponent;

        AppUtilsProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public com.gallarix.root.ThreatRepository get() {
            return Preconditions.checkNotNull(delegateComponent.getThreatRepository(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Supplies DexKeyRetriever to DexLoader and to nothing else in this file.
     */
    private static class DexSourceProvider implements Provider<DexKeyRetriever> {

        private final AppSubcomponent delegateComponent;

        DexSourceProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public DexKeyRetriever get() {
            return Preconditions.checkNotNull(delegateComponent.getDexKeyRetriever(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Supplies ThreatApi to AppThreatFactorsSyncer.
     */
    private static class ThreatListenerProvider implements Provider<ThreatApi> {

        private final AppSubcomponent delegateComponent;

        ThreatListenerProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public ThreatApi get() {
            return Preconditions.checkNotNull(delegateComponent.getThreatApi(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Supplies GatewayApi to OddApiClient.
     */
    private static class PolicyListenerProvider implements Provider<GatewayApi> {

        private final AppSubcomponent delegateComponent;

        PolicyListenerProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public GatewayApi get() {
            return Preconditions.checkNotNull(delegateComponent.getGatewayApi(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Supplies TimeOutAwareClient to HttpRequestSender.
     */
    private static class ApiConfigProvider implements Provider<TimeOutAwareClient> {

        private final AppSubcomponent delegateComponent;

        ApiConfigProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public TimeOutAwareClient get() {
            return Preconditions.checkNotNull(delegateComponent.getTimeOutAwareClient(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Supplies ApkUpdateHandler to HttpRequestSender.
     */
    private static class RequestSignerProvider implements Provider<ApkUpdateHandler> {

        private final AppSubcomponent delegateComponent;

        RequestSignerProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public ApkUpdateHandler get() {
            return Preconditions.checkNotNull(delegateComponent.getApkUpdateHandler(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Supplies DeviceEventSource to HttpRequestSender, ConnectivityChangeHandler and RootDetector.
     * MitmDetectionWorker and ApkUpdateReceiver call the host method directly.
     */
    private static class SessionInfoProvider implements Provider<DeviceEventSource> {

        private final AppSubcomponent delegateComponent;

        SessionInfoProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public DeviceEventSource get() {
            return Preconditions.checkNotNull(delegateComponent.getDeviceEventSource(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Supplies NetworkUtils to every factory that takes networkUtilsProvider.
     */
    private static class NetworkUtilsProvider implements Provider<NetworkUtils> {

        private final AppSubcomponent delegateComponent;

        NetworkUtilsProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public NetworkUtils get() {
            return Preconditions.checkNotNull(delegateComponent.getNetworkUtils(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Implements the http2 HttpClientProvider interface rather than javax Provider. It is created
     * once in initialize and again on every httpClientProvider() call.
     */
    private static class HttpClientProvider implements com.gallarix.http2.HttpClientProvider {

        private final AppSubcomponent delegateComponent;

        HttpClientProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public IHttpClient get() {
            return Preconditions.checkNotNull(delegateComponent.getHttpClient(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Supplies the host's SecurityChecker to every factory that takes securityCheckerProvider.
     */
    private static class DeviceUtilsProvider implements Provider<SecurityChecker> {

        private final AppSubcomponent delegateComponent;

        DeviceUtilsProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public SecurityChecker get() {
            return Preconditions.checkNotNull(delegateComponent.getSecurityChecker(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Supplies ConfigPersistenceManager to the many factories that take
     * persistenceManagerProvider. A null host result surfaces at whichever of them is built first.
     */
    private static class PersistenceManagerProvider implements Provider<ConfigPersistenceManager> {

        private final AppSubcomponent delegateComponent;

        PersistenceManagerProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public ConfigPersistenceManager get() {
            return Preconditions.checkNotNull(delegateComponent.getConfigPersistenceManager(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Supplies ITrackerUtils to OnDeviceDetection, the database and OddApiClient. Each of those is
     * cached, so the host is asked when each one is first built, unless it holds on to this
     * provider.
     */
    private static class TrackerUtilsProvider implements Provider<ITrackerUtils> {

        private final AppSubcomponent delegateComponent;

        TrackerUtilsProvider(AppSubcomponent delegateComponent) {
            this.delegateComponent = delegateComponent;
        }

        @Override
        public ITrackerUtils get() {
            return Preconditions.checkNotNull(delegateComponent.getTrackerUtils(), "Cannot return null from a non-@Nullable component method");
        }
    }

    public static final class Builder {

        private AppModule appModule;

        private CoreModule coreModule;

        private AppSubcomponent appSubcomponent;

        /**
         * Required. A null argument throws here, at the setter, rather than later in build().
         */
        public Builder appModule(AppModule appModule) {
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }

        private Builder() {
        }

        /**
         * Required as well. A null subcomponent is rejected immediately.
         */
        public Builder appSubcomponent(AppSubcomponent delegateComponent) {
            this.appSubcomponent = Preconditions.checkNotNull(delegateComponent);
            return this;
        }

        public AppComponent build() {
            // Fails the build when appModule() was never called, before any CoreModule is created.
            Preconditions.checkBuilderRequirement(appModule, AppModule.class);
            // A missing CoreModule is replaced by a new no-argument instance instead of failing
            // the build.
            if (coreModule == null) {
                this.coreModule = new CoreModule();
            }
            // Checked after the CoreModule default, so a build missing both modules reports the
            // AppModule first.
            Preconditions.checkBuilderRequirement(appSubcomponent, AppSubcomponent.class);
            // Each build() creates a separate component, so cached objects are shared within one
            // component but never between two builds.
            return new AppComponentImpl(appModule, coreModule, appSubcomponent);
        }
    }
}
