/*
 * Builds the SDK's object graph on top of a core component and hands its objects out in three
 * ways. injectSdk fills an AppProtectSdk's fields. createWorkerSubcomponent returns an injector
 * for the keep-alive and policy-download workers. getSdkComponent returns an accessor with typed
 * getters. The builder requires the core component, and the constructor stores it with the module
 * and then runs initialize, which assigns every provider field once. Providers wrapped in
 * DoubleCheck cache their first instance, so all three ways share it, while the other providers
 * call back into the core component on each get() and some methods build new lists on each call.
 */
package com.gallarix.di;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import androidx.work.WorkManager;

import com.gallarix.server.client.ClientApiMethodUtil;
import com.gallarix.server.client.ClientApiMethodUtilFactory;
import com.gallarix.server.client.PolicyApiClient;
import com.gallarix.server.client.PolicyApiClientFactory;
import com.gallarix.server.client.ThreatFactorsApiClient;
import com.gallarix.server.client.ThreatFactorsApiClientFactory;
import com.gallarix.appscan2.AppListProcessorManager;
import com.gallarix.backoff.ApkUpdateHandler;
import com.gallarix.checks.AdbEnabledCheck;
import com.gallarix.checks.AudioCodecCheck;
import com.gallarix.checks.DataEncryptionCheck;
import com.gallarix.checks.DeveloperModeCheck;
import com.gallarix.checks.NonMarketAppsCheck;
import com.gallarix.checks.ScreenLockCheck;
import com.gallarix.checks.SecurityPatchCheck;
import com.gallarix.checks.SelinuxCheck;
import com.gallarix.clear.ClearJob;
import com.gallarix.clear.ClearJobExecutor;
import com.gallarix.settings.AuthorizationGate;
import com.gallarix.settings.AuthorizationGateFactory;
import com.gallarix.settings.SdkConfig;
import com.gallarix.settings.SdkConfigFactory;
import com.gallarix.core.common.http.IHttpClient;
import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.common.utils.ITrackerUtils;
import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.core.common.utils.SdkNetworkUtils;
import com.gallarix.core.common.utils.SdkNetworkUtils_Factory;
import com.gallarix.core.common.work.BaseWorker;
import com.gallarix.core.common.work.BaseWorker_MembersInjector;
import com.gallarix.core.components.data.clear.ClearDataTask;
import com.gallarix.core.daily_tasks.DailyTask;
import com.gallarix.core.odd.YaraRulesDownloadTask;
import com.gallarix.core.odd.YaraRulesDownloadTaskFactory;
import com.gallarix.core.policy.AppThreatFactorsSyncer;
import com.gallarix.dagger.internal.DelegateFactory;
import com.gallarix.dagger.internal.DoubleCheck;
import com.gallarix.dagger.internal.Preconditions;
import com.gallarix.database.BasicThreatDao;
import com.gallarix.database.DevicePropertyDao;
import com.gallarix.database.PolicyGroupDao;
import com.gallarix.database.PolicyMitigationDao;
import com.gallarix.database.ScannedFilesDao;
import com.gallarix.database2.AppDatabaseManager;
import com.gallarix.dataprotection.ActivityProtectionCallbacksFactory;
import com.gallarix.dataprotection.ClipboardActionModeCallback;
import com.gallarix.dataprotection.ClipboardActionModeCallbackFactory;
import com.gallarix.dataprotection.ClipboardLayoutListenerFactory;
import com.gallarix.dataprotection.DataProtectionManager;
import com.gallarix.dataprotection.DataProtectionManagerFactory;
import com.gallarix.policy.threat.PolicyThreatDetector;
import com.gallarix.policy.threat.PolicyThreatDetectorFactory;
import com.gallarix.deviceproperties.DevicePropertiesScheduler;
import com.gallarix.events.DeviceEventDispatcher;
import com.gallarix.events.DeviceEventSource;
import com.gallarix.threatfactors.AppThreatFactorsUtils;
import com.gallarix.api.GatewayApi;
import com.gallarix.api.ThreatApi;
import com.gallarix.applist.AppListChangeListenerFactory;
import com.gallarix.applist.HostUserAgentProvider;
import com.gallarix.applist.HostUserAgentProviderFactory;
import com.gallarix.http2.DefaultBaseHttpClient;
import com.gallarix.http2.HttpRequestSender;
import com.gallarix.http2.InsecureHttpClient;
import com.gallarix.http2.OkHttpClientWrapper;
import com.gallarix.http2.TimeOutAwareClient;
import com.gallarix.injection.AppSubcomponent;
import com.gallarix.json.JsonConverter;
import com.gallarix.keepalive.KeepAliveScheduler;
import com.gallarix.keepalive.KeepAliveSchedulerFactory;
import com.gallarix.logging.CallbackLogger;
import com.gallarix.logging.CallbackLoggerFactory;
import com.gallarix.network2.ArpPoisonDetector;
import com.gallarix.network2.ConnectivityListener;
import com.gallarix.network2.MitmDetector;
import com.gallarix.network2.MitmDetectorBase;
import com.gallarix.network2.MitmDetectorFactory;
import com.gallarix.noop.NoOpListenerFactory;
import com.gallarix.noop.NoOpTrackerFactory;
import com.gallarix.noop.NoOpTrackerUtilsFactory;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.properties.DevicePropertyCollector;
import com.gallarix.events2.EventRecorder;
import com.gallarix.repackaging.AntiRepackageDetector;
import com.gallarix.repackaging.AntiRepackageDetectorFactory;
import com.gallarix.threats.ThreatReporter;
import com.gallarix.threats.ThreatReporterFactory;
import com.gallarix.rootdetection.RootDetectionManager;
import com.gallarix.appscan.AppScanner;
import com.gallarix.appscan.BulkListener;
import com.gallarix.work.WorkScheduler;
import com.gallarix.sdk.AppProtectSdk;
import com.gallarix.sdk.AppProtectSdkMembersInjector;
import com.gallarix.sdk.AppProtectFileScannerFactory;
import com.gallarix.sdk.AppProtectScannerFactory;
import com.gallarix.sdk.callbacks.AppProtectBroadcastDispatcher;
import com.gallarix.sdk.callbacks.AppProtectBroadcastDispatcherFactory;
import com.gallarix.sdk.keepalive.SdkKeepAliveWorker;
import com.gallarix.sdk.keepalive.SdkKeepAliveWorker_MembersInjector;
import com.gallarix.sdk.policy.SdkPolicyDownloadWorker;
import com.gallarix.sdk.policy.SdkPolicyDownloadWorker_MembersInjector;
import com.gallarix.odd.OddSecrets;
import com.gallarix.odd.OddSecretsProvider;
import com.gallarix.odd.OddSecretsProviderFactory;
import com.gallarix.odd.PolicyDownloadScheduler;
import com.gallarix.gsonconfig.PolicyGsonBuilder;
import com.gallarix.gsonconfig.PolicyGsonBuilderFactory;
import com.gallarix.server.ServerResponseHandler;
import com.gallarix.server.ServerResponseHandlerFactory;
import com.gallarix.dexloader.DexKeyRetriever;
import com.gallarix.threats2.ThreatScanResultHandler;
import com.gallarix.threats2.ThreatRepository;
import com.gallarix.threats2.ThreatChangeHandler;
import com.gallarix.threats2.ThreatChangeHandlerFactory;
import com.gallarix.root.ScanResultListener;
import com.gallarix.root.ArpTable;
import com.gallarix.root.PackageInspector;
import com.gallarix.root.SecurityChecker;
import com.gallarix.root.TextCipher;
import com.gallarix.root.ThreatDetectorBase;
import com.gallarix.injection.WorkerModule;

import java.util.List;

import javax.inject.Provider;

/**
 * Dagger injector
 */
public final class SdkComponentImpl implements AppComponent {
  /**
   * Handed to the SDK as the provider itself rather than an instance, so the SDK asks the core
   * component's workManager() again each time it calls get().
   */
  private Provider<WorkManager> workManager;

  /**
   * Backed by the core component's appPreferences(), and read only by SdkConfigFactory in
   * initialize.
   */
  private Provider<SharedPreferences> sharedPreferences;

  private Provider<PackageManager> packageManager;

  private Provider<CommonUtils> commonUtils;

  private Provider<AppThreatFactorsUtils> appThreatFactorsUtils;

  private Provider<PackageInspector> packageInspector;

  private Provider<OkHttpClientWrapper> okHttpClientWrapper;

  private Provider<InsecureHttpClient> insecureHttpClient;

  private Provider<BasicThreatDao> basicThreatDao;

  private Provider<Interceptor> interceptor;

  /**
   * Each get() calls the core component's context() again. Many factories below receive this
   * provider, so none of them holds a Context of its own from this component.
   */
  private Provider<Context> appContext;

  private Provider<ConnectivityManager> connectivityManager;

  private Provider<AppProtectBroadcastDispatcher> broadcastDispatcher;

  private Provider<WifiManager> wifiManager;

  private Provider<OkHttpClient.Builder> okHttpBuilder;

  private Provider<ScannedFilesDao> scannedFilesDao;

  private Provider<OddSecrets> oddSecrets;

  private Provider<PolicyGroupDao> policyGroupDao;

  private Provider<AppListProcessorManager> appListProcessorManager;

  /**
   * Backed by the core component's sharedPreferences(), not appPreferences(). The authorization
   * gate factory is its only reader.
   */
  private Provider<SharedPreferences> timeoutPreferences;

  private Provider<JsonConverter> jsonConverter;

  private Provider<EventRecorder> eventRecorder;

  private Provider<AppScanner> appScanner;

  private Provider<DefaultBaseHttpClient> defaultBaseHttpClient;

  private Provider appProtectScanner;

  private Provider fileScanner;

  /**
   * Read only to build deviceEventSource, which caches the first value this returns.
   */
  private Provider<DeviceEventDispatcher> deviceEventDispatcher;

  private Provider<DevicePropertyDao> devicePropertyDao;

  private Provider<PolicyMitigationDao> policyMitigationDao;

  private Provider<CallbackLogger> callbackLogger;

  private Provider<DeviceEventSource> deviceEventSource;

  private Provider<DataProtectionManager> dataProtectionManager;

  /**
   * Kept as a raw Provider and scoped. Its factory receives dataProtectionManager before that
   * delegate has a target.
   */
  private Provider activityProtectionCallbacks;

  private Provider<ClipboardActionModeCallback> clipboardActionModeCallback;

  /**
   * Raw and unscoped, so each get() on it runs the clipboard layout listener factory anew.
   */
  private Provider clipboardLayoutListener;

  private Provider<SdkNetworkUtils> sdkNetworkUtils;

  private Provider<ArpTable> arpTable;

  /**
   * Scoped. The same SdkConfig is injected into the SDK as its persistence manager, passed to
   * every check, and returned by getConfigPersistenceManager.
   */
  private Provider<SdkConfig> sdkConfig;

  private Provider<ConnectivityListener> connectivityListener;

  private Provider<TextCipher> textCipher;

  private Provider<MitmDetector> mitmDetector;

  private Provider<BulkListener> bulkListener;

  private Provider<ThreatRepository> threatRepository;

  private Provider<AppThreatFactorsSyncer> appThreatFactorsSyncer;

  private Provider<RootDetectionManager> rootDetectionManager;

  private Provider<ServerResponseHandler> serverResponseHandler;

  /**
   * Scoped. The same instance is injected into the SDK as its utils and returned by
   * getSecurityChecker.
   */
  private Provider<HostUserAgentProvider> hostUserAgentProvider;

  private Provider<KeepAliveScheduler> keepAliveScheduler;

  private Provider<DevicePropertiesScheduler> devicePropertiesScheduler;

  private Provider<ThreatChangeHandler> threatChangeHandler;

  private Provider<ScanResultListener> scanResultListener;

  private Provider<ThreatFactorsApiClient> threatFactorsApiClient;

  private Provider<OddSecretsProvider> oddSecretsProvider;

  private Provider<WorkScheduler> workScheduler;

  private Provider<PolicyThreatDetector> policyThreatDetector;

  private Provider<HttpRequestSender> httpRequestSender;

  private Provider<ITrackerUtils> trackerUtils;

  /**
   * Scoped. getGatewayApi returns this same instance, and both API clients and the keep-alive
   * scheduler were built around it.
   */
  private Provider<ClientApiMethodUtil> clientApiMethodUtil;

  private Provider<ThreatReporter> threatReporter;

  private Provider<PolicyGsonBuilder> policyGsonBuilder;

  /**
   * Scoped. getApkUpdateHandler returns it, and the server response handler receives this provider
   * in two argument positions.
   */
  private Provider<AuthorizationGate> authorizationGate;

  private Provider<AppDatabaseManager> appDatabaseManager;

  /**
   * Of a different type from threatRepository: this is com.gallarix.root.ThreatRepository, built
   * by a module method, and it is what getThreatRepository returns.
   */
  private Provider<com.gallarix.root.ThreatRepository> rootThreatRepository;

  private Provider<AntiRepackageDetector> antiRepackageDetector;

  /**
   * Read only when a policy download worker is injected. Nothing else in this component asks for
   * it.
   */
  private Provider<PolicyApiClient> policyApiClient;

  /**
   * Source of every dependency that this component does not build itself. Most accessors query it
   * again on each call instead of caching its results.
   */
  private final com.gallarix.di3.AppComponent coreComponent;

  /**
   * Passed to the module-method factories for daily tasks, clear jobs, detectors, the worker class
   * and the root threat repository.
   */
  private final AppModule sdkModule;

  private SdkComponentImpl(AppModule sdkModuleParam, com.gallarix.di3.AppComponent coreComponentParam) {
    this.coreComponent = coreComponentParam;
    this.sdkModule = sdkModuleParam;

    // initialize has to run here, before the object is returned. The inject methods and accessors
    // dereference the provider fields without null checks, so a field left unassigned would fail
    // there with NullPointerException.
    initialize(sdkModuleParam, coreComponentParam);
  }

  /**
   * Only entry point, because the constructor is private. Set coreComponent on the builder before
   * calling build().
   */
  public static SdkComponentBuilder builder() {
    return new SdkComponentBuilder();
  }

  /**
   * Order matters here. Each factory captures the provider objects as they are when it is created,
   * so any field passed to a factory must already be assigned above that point. Otherwise the
   * factory holds null and fails on first use. For example, sdkConfig needs appContext,
   * sharedPreferences and textCipher first, and sdkNetworkUtils must come before hostUserAgentProvider,
   * mitmDetector and fileScanner. Unchecked warnings are suppressed because several scoped
   * providers are passed as raw Provider to factories whose parameter types differ from the field
   * types.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final AppModule sdkModuleParam, final com.gallarix.di3.AppComponent coreComponentParam) {
    // These core-backed providers hold no cached value. Whether repeated get() calls return one
    // object depends entirely on the core component.
    this.appContext = new ContextProvider(coreComponentParam);
    this.connectivityManager = new ConnectivityProvider(coreComponentParam);
    this.sharedPreferences = new SettingsPrefsProvider(coreComponentParam);
    // textCipher has two consumers, SdkConfig here and the authorization gate near the end of this
    // method.
    this.textCipher = new PolicyCacheProvider(coreComponentParam);
    // Nearly every factory and check below reads this SdkConfig, and getConfigPersistenceManager returns it as
    // ConfigPersistenceManager. It therefore has to be one scoped instance, created before all of
    // its consumers.
    this.sdkConfig = DoubleCheck.provider(SdkConfigFactory.create(appContext, sharedPreferences, textCipher));
    // packageManager and commonUtils feed hostUserAgentProvider, and commonUtils also goes to
    // clientApiMethodUtil.
    this.packageManager = new PackageManagerProvider(coreComponentParam);
    this.commonUtils = new CommonUtilsProvider(coreComponentParam);
    // This provider and the next seven (insecureHttpClient through interceptor) are consumed only
    // by SdkNetworkUtils_Factory. getHttpClient and createArpPoisonDetector call the core
    // component directly instead of going through them.
    this.defaultBaseHttpClient = new DeviceInfoProvider(coreComponentParam);
    this.insecureHttpClient = new KeyStoreProvider(coreComponentParam);
    this.okHttpClientWrapper = new SdkAppInfoProvider(coreComponentParam);
    this.wifiManager = new WifiManagerProvider(coreComponentParam);
    this.arpTable = new NetworkStateProvider(coreComponentParam);
    this.basicThreatDao = new SdkStorageProvider(coreComponentParam);
    this.okHttpBuilder = new HttpCacheProvider(coreComponentParam);
    this.interceptor = new OkHttpClientProvider(coreComponentParam);
    // The raw cast on sdkConfig changes only the static type, so this still shares the same
    // cached SdkConfig.
    this.sdkNetworkUtils = DoubleCheck.provider(SdkNetworkUtils_Factory.create(defaultBaseHttpClient, insecureHttpClient, okHttpClientWrapper, wifiManager, commonUtils, arpTable, connectivityManager, basicThreatDao, (Provider) sdkConfig, okHttpBuilder, interceptor));
    // hostUserAgentProvider is reused by many factories below and is returned as SecurityChecker by
    // getSecurityChecker, so all of those users must see this one scoped instance.
    this.hostUserAgentProvider = DoubleCheck.provider(HostUserAgentProviderFactory.create(appContext, connectivityManager, (Provider) sdkConfig, packageManager, commonUtils, (Provider) sdkNetworkUtils));
    // Both must be assigned before mitmDetector. devicePropertiesScheduler and workScheduler are
    // also passed to appProtectScanner, and workScheduler to the keep-alive scheduler.
    this.devicePropertiesScheduler = new TimeProvider(coreComponentParam);
    this.workScheduler = new LoggerProvider(coreComponentParam);
    // Scoped. One instance is passed into appProtectScanner, injected into the SDK as its wifi
    // MITM manager, and returned by getMitmDetector as MitmDetectorBase.
    this.mitmDetector = DoubleCheck.provider(MitmDetectorFactory.create((Provider) sdkConfig, devicePropertiesScheduler, (Provider) sdkNetworkUtils, workScheduler, (Provider) hostUserAgentProvider));
    // Along with the next two, these are core-backed inputs that exist here for appProtectScanner.
    this.rootDetectionManager = new ThreatHandlerProvider(coreComponentParam);
    this.appListProcessorManager = new ScannerProvider(coreComponentParam);
    this.eventRecorder = new FeatureFlagsProvider(coreComponentParam);
    // Scoped. The same dispatcher goes to appProtectScanner, threatChangeHandler and
    // scanResultListener, and is injected into the SDK.
    this.broadcastDispatcher = DoubleCheck.provider(AppProtectBroadcastDispatcherFactory.create(appContext));
    // appProtectScanner and fileScanner are kept as raw providers. Their values are only injected into the
    // SDK instance.
    this.appProtectScanner = DoubleCheck.provider(AppProtectScannerFactory.create(sdkConfig, (Provider) mitmDetector, rootDetectionManager, devicePropertiesScheduler, appListProcessorManager, eventRecorder, broadcastDispatcher, workScheduler));
    // policyMitigationDao, policyGroupDao and threatRepository must exist before
    // policyThreatDetector. threatRepository is reused by threatChangeHandler.
    this.policyMitigationDao = new AppStateProvider(coreComponentParam);
    this.policyGroupDao = new PolicyStateProvider(coreComponentParam);
    this.threatRepository = new ReporterProvider(coreComponentParam);
    // Scoped. fileScanner receives it, getThreatDetector returns it as ThreatDetectorBase, and the
    // policy download worker is injected with the same instance.
    this.policyThreatDetector = DoubleCheck.provider(PolicyThreatDetectorFactory.create(policyMitigationDao, policyGroupDao, threatRepository, (Provider) hostUserAgentProvider, sdkConfig));
    // These four core-backed providers are inputs to fileScanner. appThreatFactorsUtils is also
    // handed as a provider to the Yara rules task.
    this.appThreatFactorsSyncer = new PolicyManagerProvider(coreComponentParam);
    this.appScanner = new AlertSinkProvider(coreComponentParam);
    this.appThreatFactorsUtils = new UserPrefsProvider(coreComponentParam);
    this.scannedFilesDao = new StateStoreProvider(coreComponentParam);
    this.fileScanner = DoubleCheck.provider(AppProtectFileScannerFactory.create(sdkConfig, (Provider) hostUserAgentProvider, (Provider) sdkNetworkUtils, (Provider) policyThreatDetector, appThreatFactorsSyncer, appScanner, appThreatFactorsUtils, scannedFilesDao));
    this.deviceEventDispatcher = new QueueFactoryProvider(coreComponentParam);
    // This caches whatever the core component's dispatcher returns on the first get(), so later
    // changes on the core side are not seen through deviceEventSource. That object must also be a
    // DeviceEventSource, because the field is typed that way and getDeviceEventSource returns it.
    this.deviceEventSource = DoubleCheck.provider((Provider) deviceEventDispatcher);
    // The factory takes no inputs. Scoping gives the SDK a single logger instance however often
    // the SDK is injected.
    this.callbackLogger = DoubleCheck.provider(CallbackLoggerFactory.create());
    // The data protection manager depends on providers that depend on it, so a delegate breaks the cycle.
    this.dataProtectionManager = new DelegateFactory<>();
    // activityProtectionCallbacks and the two factories below receive the delegate before it has a target. None of
    // them may call get() on it until setDelegate has run.
    this.activityProtectionCallbacks = DoubleCheck.provider(ActivityProtectionCallbacksFactory.create(dataProtectionManager));
    // Unlike activityProtectionCallbacks, the clipboard layout listener and action-mode callback factories are not
    // wrapped in DoubleCheck.
    this.clipboardLayoutListener = ClipboardLayoutListenerFactory.create(dataProtectionManager);
    this.clipboardActionModeCallback = ClipboardActionModeCallbackFactory.create(dataProtectionManager);
    // After setDelegate, every get() on dataProtectionManager, including calls made through the
    // three providers above, reaches this scoped DataProtectionManager.
    DelegateFactory.setDelegate(dataProtectionManager, DoubleCheck.provider(DataProtectionManagerFactory.create(appContext, activityProtectionCallbacks, clipboardLayoutListener, clipboardActionModeCallback)));
    // Core-backed input used only by clientApiMethodUtil.
    this.httpRequestSender = new SdkOptionsProvider(coreComponentParam);
    // The tracker utils come from a no-op factory and are scoped, so clientApiMethodUtil and
    // threatFactorsApiClient both receive this same instance.
    this.trackerUtils = DoubleCheck.provider((Provider) NoOpTrackerUtilsFactory.instance());
    // The keep-alive scheduler, the threat reporter, both API clients and getGatewayApi all use this
    // one scoped ClientApiMethodUtil.
    this.clientApiMethodUtil = DoubleCheck.provider(ClientApiMethodUtilFactory.create((Provider) hostUserAgentProvider, sdkConfig, httpRequestSender, this.trackerUtils, appContext, commonUtils));
    // Scoped. The SDK and each keep-alive worker receive the same scheduler.
    this.keepAliveScheduler = DoubleCheck.provider(KeepAliveSchedulerFactory.create(workScheduler, clientApiMethodUtil, sdkConfig));
    this.workManager = new WorkManagerProvider(coreComponentParam);
    // devicePropertyDao and packageInspector feed threatChangeHandler, and packageInspector also
    // feeds antiRepackageDetector. jsonConverter feeds threatReporter and rootThreatRepository.
    this.devicePropertyDao = new ClockProvider(coreComponentParam);
    this.packageInspector = new LogFilterProvider(coreComponentParam);
    this.jsonConverter = new AppInfoProvider(coreComponentParam);
    // threatReporter is left unscoped. threatChangeHandler receives the provider itself, not an instance.
    this.threatReporter = ThreatReporterFactory.create(clientApiMethodUtil, jsonConverter);
    this.threatChangeHandler = DoubleCheck.provider(ThreatChangeHandlerFactory.create(threatRepository, devicePropertyDao, packageInspector, (Provider) hostUserAgentProvider, sdkConfig, broadcastDispatcher, threatReporter));
    // The raw cast lets the app-list change listener factory fill the ScanResultListener field.
    // Scoping gives getScanResultListener one cached listener.
    this.scanResultListener = DoubleCheck.provider((Provider) AppListChangeListenerFactory.create(broadcastDispatcher));
    // The no-op bulk listener and the no-op connectivity listener below are scoped, so their
    // getters return one cached object each.
    this.bulkListener = DoubleCheck.provider((Provider) NoOpListenerFactory.instance());
    this.connectivityListener = DoubleCheck.provider((Provider) NoOpTrackerFactory.instance());
    // One scoped Gson builder is shared by the threat-factors client and the policy API client.
    this.policyGsonBuilder = DoubleCheck.provider(PolicyGsonBuilderFactory.getInstance());
    this.threatFactorsApiClient = DoubleCheck.provider(ThreatFactorsApiClientFactory.create(clientApiMethodUtil, this.trackerUtils, policyGsonBuilder));
    // This reads the core component's sharedPreferences(), a different source from the
    // appPreferences() behind the sharedPreferences field that SdkConfig uses. The
    // authorization gate gets this one.
    this.timeoutPreferences = new SharedPrefsProvider(coreComponentParam);
    this.authorizationGate = DoubleCheck.provider(AuthorizationGateFactory.create(timeoutPreferences, textCipher));
    // Core-backed, and used only as an input to rootThreatRepository.
    this.appDatabaseManager = new ServiceLocatorFactory(coreComponentParam);
    // Built through the module's method with the database manager and JSON converter. Scoping
    // means later changes to the core's appDatabaseManager() are not seen once this has been
    // created.
    this.rootThreatRepository = DoubleCheck.provider(ProvideAppUtilsFactory.create(sdkModuleParam, appDatabaseManager, jsonConverter));
    // Scoped, so every list built by createDevicePropertyCollectors contains this same detector
    // instance.
    this.antiRepackageDetector = DoubleCheck.provider(AntiRepackageDetectorFactory.create(appContext, (Provider) sdkConfig, packageInspector));
    // authorizationGate fills two parameters, once through a raw cast. Both positions therefore
    // resolve to the same scoped gate. The result is what getTimeOutAwareClient returns.
    this.serverResponseHandler = DoubleCheck.provider(ServerResponseHandlerFactory.create((Provider) authorizationGate, (Provider) hostUserAgentProvider, authorizationGate, deviceEventSource));
    // Unscoped. injectSdkMembers ignores it and calls the core component's oddSecrets() directly.
    this.oddSecrets = new ServiceLocatorProvider(coreComponentParam);
    // The secrets provider and the policy API client both wrap the same oddSecrets provider,
    // which calls the core component on each get().
    this.oddSecretsProvider = DoubleCheck.provider(OddSecretsProviderFactory.create(oddSecrets));
    this.policyApiClient = DoubleCheck.provider(PolicyApiClientFactory.create(clientApiMethodUtil, policyGsonBuilder, oddSecrets, appContext));
  }

  /**
   * Builds a new detector on each call. The wifi manager, ARP table and JSON converter come
   * straight from the core component, and each throws NullPointerException with the shown message
   * if null. The other three are the scoped shared instances.
   */
  private ArpPoisonDetector createArpPoisonDetector() {
    return new ArpPoisonDetector(Preconditions.checkNotNull(coreComponent.wifiManager(), "Cannot return null from a non-@Nullable component method"),hostUserAgentProvider.get(),Preconditions.checkNotNull(coreComponent.arpTable(), "Cannot return null from a non-@Nullable component method"),sdkConfig.get(),sdkNetworkUtils.get(),Preconditions.checkNotNull(coreComponent.jsonConverter(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Each call builds a new stack, and through createClearJobs a new ArpPoisonDetector.
   */
  private ClearDataTask createClearDataTask() {
    return new ClearDataTask(createClearJobExecutor());
  }

  private List<DailyTask> createDailyTasks() {
    // The Yara task resolves sdkConfig and deviceEventSource while it is created, so each
    // getDailyTasks call builds new tasks bound to those cached instances. Which tasks end up in
    // the list is decided by the module method.
    YaraRulesDownloadTask yaraTask = createYaraTask();
    return ProvideDailyTasksFactory.proxyProvideDailyTasks(sdkModule,yaraTask,createClearDataTask());
  }

  /**
   * getClearJobs calls this directly, and createClearDataTask reaches it through the executor, so
   * those two callers receive separate job lists with separate ARP detectors.
   */
  private List<ClearJob> createClearJobs() {
    AppScanner appScanner = Preconditions.checkNotNull(coreComponent.appScanner(), "Cannot return null from a non-@Nullable component method");
    ArpPoisonDetector arpPoisonDetector = createArpPoisonDetector();
    return ProvideMonitorsFactory.proxyProvideMonitors(sdkModule,appScanner,arpPoisonDetector);
  }

  /**
   * Arguments are positional against the module method, so reordering them changes which object
   * fills which slot. Apart from the heartbleed check, which comes straight from the core component, and the
   * scoped antiRepackageDetector, every check is a new instance per call.
   */
  private List<DevicePropertyCollector> createDevicePropertyCollectors() {
    // Java evaluates these arguments left to right. If checkRunner() returns null,
    // NullPointerException is thrown after the first three checks have already been built, and no
    // list is returned.
    return ProvideDetectorsFactory.proxyProvideDetectors(sdkModule,createAdbEnabledCheck(),createNonMarketAppsCheck(),createDeveloperModeCheck(),Preconditions.checkNotNull(coreComponent.checkRunner(), "Cannot return null from a non-@Nullable component method"),createDataEncryptionCheck(),createScreenLockCheck(),createSelinuxCheck(),createSecurityPatchCheck(),antiRepackageDetector.get(),createAudioCodecCheck());
  }

  private AudioCodecCheck createAudioCodecCheck() {
    // Constructor arguments are positional: the property scanner from the core component comes
    // first here, then the scoped config. SelinuxCheck and DataEncryptionCheck take them in the
    // opposite order.
    return new AudioCodecCheck(Preconditions.checkNotNull(coreComponent.systemPropertyScanner(), "Cannot return null from a non-@Nullable component method"),sdkConfig.get());
  }

  private NonMarketAppsCheck createNonMarketAppsCheck() {
    // NonMarketAppsCheck, DeveloperModeCheck, AdbEnabledCheck and ScreenLockCheck are all built
    // the same way: the core context first, then the scoped config, as a new instance per call.
    return new NonMarketAppsCheck(Preconditions.checkNotNull(coreComponent.context(), "Cannot return null from a non-@Nullable component method"),sdkConfig.get());
  }

  private DeveloperModeCheck createDeveloperModeCheck() {
    return new DeveloperModeCheck(Preconditions.checkNotNull(coreComponent.context(), "Cannot return null from a non-@Nullable component method"),sdkConfig.get());
  }

  private SelinuxCheck createSelinuxCheck() {
    return new SelinuxCheck(sdkConfig.get(),Preconditions.checkNotNull(coreComponent.systemPropertyScanner(), "Cannot return null from a non-@Nullable component method"));
  }

  private AdbEnabledCheck createAdbEnabledCheck() {
    return new AdbEnabledCheck(Preconditions.checkNotNull(coreComponent.context(), "Cannot return null from a non-@Nullable component method"),sdkConfig.get());
  }

  private ScreenLockCheck createScreenLockCheck() {
    return new ScreenLockCheck(Preconditions.checkNotNull(coreComponent.context(), "Cannot return null from a non-@Nullable component method"),sdkConfig.get());
  }

  private ClearJobExecutor createClearJobExecutor() {
    // Middle link between createClearDataTask and createClearJobs. Each executor gets a freshly
    // built job list.
    return new ClearJobExecutor(createClearJobs());
  }

  private SecurityPatchCheck createSecurityPatchCheck() {
    // Takes three arguments in this order: the scoped config, then the core's property scanner,
    // then its date-month calculator. Either core value being null throws before the check exists.
    return new SecurityPatchCheck(sdkConfig.get(),Preconditions.checkNotNull(coreComponent.systemPropertyScanner(), "Cannot return null from a non-@Nullable component method"),Preconditions.checkNotNull(coreComponent.dateMonthCalculator(), "Cannot return null from a non-@Nullable component method"));
  }

  private DataEncryptionCheck createDataEncryptionCheck() {
    return new DataEncryptionCheck(sdkConfig.get(),Preconditions.checkNotNull(coreComponent.systemPropertyScanner(), "Cannot return null from a non-@Nullable component method"));
  }

  private YaraRulesDownloadTask createYaraTask() {
    // appThreatFactorsUtils is passed as a provider, not an instance, so the task resolves the threat-factors
    // utils only when it asks for them. The other arguments are resolved now.
    return YaraRulesDownloadTaskFactory.create(Preconditions.checkNotNull(coreComponent.oddApiClient(), "Cannot return null from a non-@Nullable component method"),sdkConfig.get(),appThreatFactorsUtils,deviceEventSource.get());
  }

  private PolicyDownloadScheduler createPolicyDownloadScheduler() {
    // The worker class comes from the same module method that getWorkerClass uses. The work
    // scheduler is read from the core component directly, which is the same source as the
    // workScheduler field.
    return new PolicyDownloadScheduler(Preconditions.checkNotNull(coreComponent.workScheduler(), "Cannot return null from a non-@Nullable component method"),sdkConfig.get(),ProvideWorkerClassFactory.proxyProvideWorkerClass(sdkModule));
  }

  @Override
  public AppSubcomponent getSdkComponent() {
    // Returns a new accessor on each call. The accessor holds no state of its own, so accessors
    // from separate calls still hand out the same scoped instances.
    return new ServiceAccessor();
  }

  @Override
  public WorkerSubcomponent createWorkerSubcomponent(WorkerModule module) {
    // A null module is rejected here, but WorkerInjector neither stores nor reads the module it is
    // given.
    Preconditions.checkNotNull(module);
    return new WorkerInjector(module);
  }

  /**
   * Sets the fields one at a time in this order. If a core method returns null partway through,
   * NullPointerException is thrown with the earlier fields already set on the instance. Each call
   * also builds a new PolicyDownloadScheduler.
   */
  private AppProtectSdk injectSdkMembers(AppProtectSdk instance) {
    AppProtectSdkMembersInjector.injectUtils(instance, hostUserAgentProvider.get());
    AppProtectSdkMembersInjector.injectPersistenceManager(instance, sdkConfig.get());
    AppProtectSdkMembersInjector.injectPolicyDownloadScheduler(instance, createPolicyDownloadScheduler());
    AppProtectSdkMembersInjector.injectMalwareDetection(instance, Preconditions.checkNotNull(coreComponent.threatRepository(), "Cannot return null from a non-@Nullable component method"));
    AppProtectSdkMembersInjector.injectDeviceInfoManager(instance, Preconditions.checkNotNull(coreComponent.devicePropertiesScheduler(), "Cannot return null from a non-@Nullable component method"));
    // The core's rootDetectionManager() is queried here and again for injectRootDetection further
    // down, so both slots get what the core returns at those two moments.
    AppProtectSdkMembersInjector.injectRootDetectionManager(instance, Preconditions.checkNotNull(coreComponent.rootDetectionManager(), "Cannot return null from a non-@Nullable component method"));
    AppProtectSdkMembersInjector.injectOddApi(instance, Preconditions.checkNotNull(coreComponent.oddApiClient(), "Cannot return null from a non-@Nullable component method"));
    AppProtectSdkMembersInjector.injectOddSecretsApi(instance, Preconditions.checkNotNull(coreComponent.oddSecrets(), "Cannot return null from a non-@Nullable component method"));
    // appProtectScanner and fileScanner are raw providers, so these values are untyped when passed
    // to the injector.
    AppProtectSdkMembersInjector.injectDetector(instance, appProtectScanner.get());
    AppProtectSdkMembersInjector.injectFileScanner(instance, fileScanner.get());
    AppProtectSdkMembersInjector.injectWifiMitmManager(instance, mitmDetector.get());
    AppProtectSdkMembersInjector.injectAppListProcessorManager(instance, Preconditions.checkNotNull(coreComponent.appListProcessorManager(), "Cannot return null from a non-@Nullable component method"));
    AppProtectSdkMembersInjector.injectAppListRepository(instance, Preconditions.checkNotNull(coreComponent.appScanner(), "Cannot return null from a non-@Nullable component method"));
    AppProtectSdkMembersInjector.injectLocalServer(instance, deviceEventSource.get());
    AppProtectSdkMembersInjector.injectCallbackLogger(instance, callbackLogger.get());
    AppProtectSdkMembersInjector.injectLogcatLogger(instance, Preconditions.checkNotNull(coreComponent.logcatLogger(), "Cannot return null from a non-@Nullable component method"));
    AppProtectSdkMembersInjector.injectAppThreatFactorsUtils(instance, Preconditions.checkNotNull(coreComponent.appThreatFactorsUtils(), "Cannot return null from a non-@Nullable component method"));
    // Safe to resolve here because initialize set the delegate before the constructor returned.
    AppProtectSdkMembersInjector.injectDataProtectionManager(instance, dataProtectionManager.get());
    AppProtectSdkMembersInjector.injectSdkKeepAliveManager(instance, keepAliveScheduler.get());
    AppProtectSdkMembersInjector.injectWorkManagerProvider(instance, workManager);
    AppProtectSdkMembersInjector.injectMigrationManager(instance, Preconditions.checkNotNull(coreComponent.migrationRunner(), "Cannot return null from a non-@Nullable component method"));
    AppProtectSdkMembersInjector.injectBroadcastDispatcher(instance, broadcastDispatcher.get());
    AppProtectSdkMembersInjector.injectRootDetection(instance, Preconditions.checkNotNull(coreComponent.rootDetectionManager(), "Cannot return null from a non-@Nullable component method"));
    AppProtectSdkMembersInjector.injectDailyTasksScheduler(instance, Preconditions.checkNotNull(coreComponent.dailyTasksScheduler(), "Cannot return null from a non-@Nullable component method"));
    AppProtectSdkMembersInjector.injectConnectivityMonitor(instance, Preconditions.checkNotNull(coreComponent.networkChangeListener(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  @Override
  public void injectSdk(AppProtectSdk client) {
    // Returns nothing. The fields are set on the same object the caller passed in.
    injectSdkMembers(client);
  }

  /**
   * Pattern shared by the static providers below: each wraps one core method, keeps no cache, and
   * throws NullPointerException with the shown message when the core returns null.
   */
  private static class ContextProvider implements Provider<Context> {
    private final com.gallarix.di3.AppComponent coreComponent;

    ContextProvider(com.gallarix.di3.AppComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public Context get() {
      return Preconditions.checkNotNull(coreComponent.context(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class ConnectivityProvider implements Provider<ConnectivityManager> {
    private final com.gallarix.di3.AppComponent coreComponent;

    ConnectivityProvider(com.gallarix.di3.AppComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public ConnectivityManager get() {
      return Preconditions.checkNotNull(coreComponent.connectivityManager(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * This provider and SharedPrefsProvider read two different core methods, appPreferences()
   * and sharedPreferences(). They feed different consumers and are not interchangeable.
   */
  private static class SettingsPrefsProvider implements Provider<SharedPreferences> {
    private final com.gallarix.di3.AppComponent coreComponent;

    SettingsPrefsProvider(com.gallarix.di3.AppComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public SharedPreferences get() {
      return Preconditions.checkNotNull(coreComponent.appPreferences(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Backs textCipher. SdkConfigFactory and AuthorizationGateFactory are the only readers.
   */
  private static class PolicyCacheProvider implements Provider<TextCipher> {
    private final com.gallarix.di3.AppComponent coreComponent;

    PolicyCacheProvider(com.gallarix.di3.AppComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public TextCipher get() {
      return Preconditions.checkNotNull(coreComponent.textCipher(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class PackageManagerProvider implements Provider<PackageManager> {
    private final com.gallarix.di3.AppComponent coreComponent;

    PackageManagerProvider(com.gallarix.di3.AppComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public PackageManager get() {
      return Preconditions.checkNotNull(coreComponent.packageManager(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class CommonUtilsProvider implements Provider<CommonUtils> {
    private final com.gallarix.di3.AppComponent coreComponent;

    CommonUtilsProvider(com.gallarix.di3.AppComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public CommonUtils get() {
      return Preconditions.checkNotNull(coreComponent.commonUtils(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Backs defaultBaseHttpClient, which only SdkNetworkUtils_Factory consumes.
   */
  private static class DeviceInfoProvider implements Provider<DefaultBaseHttpClient> {
    private final com.gallarix.di3.AppComponent coreComponent;

    DeviceInfoProvider(com.gallarix.di3.AppComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public DefaultBaseHttpClient get() {
      return Preconditions.checkNotNull(coreComponent.defaultBaseHttpClient(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class KeyStoreProvider implements Provider<InsecureHttpClient> {
    private final com.gallarix.di3.AppComponent coreComponent;

    KeyStoreProvider(com.gallarix.di3.AppComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public InsecureHttpClient get() {
      return Preconditions.checkNotNull(coreComponent.insecureHttpClient(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class SdkAppInfoProvider implements Provider<OkHttpClientWrapper> {
    private final com.gallarix.di3.AppComponent coreComponent;

    SdkAppInfoProvider(com.gallarix.di3.AppComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public OkHttpClientWrapper get() {
      return Preconditions.checkNotNull(coreComponent.okHttpClientWrapper(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class WifiManagerProvider implements Provider<WifiManager> {
    private final com.gallarix.di3.AppComponent coreComponent;

    WifiManagerProvider(com.gallarix.di3.AppComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public WifiManager get() {
      return Preconditions.checkNotNull(coreComponent.wifiManager(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class NetworkStateProvider implements Provider<ArpTable> {
    private final com.gallarix.di3.AppComponent coreComponent;

    NetworkStateProvider(com.gallarix.di3.AppComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public ArpTable get() {
      return Preconditions.checkNotNull(coreComponent.arpTable(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class SdkStorageProvider implements Provider<BasicThreatDao> {
    private final com.gallarix.di3.AppComponent coreComponent;

    SdkStorageProvider(com.gallarix.di3.AppComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public BasicThreatDao get() {
      return Preconditions.checkNotNull(coreComponent.basicThreatDao(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class HttpCacheProvider implements Provider<OkHttpClient.Builder> {
    private final com.gallarix.di3.AppComponent coreComponent;

    HttpCacheProvider(com.gallarix.di3.AppComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public OkHttpClient.Builder get() {
      return Preconditions.checkNotNull(coreComponent.okHttpBuilder(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Backs the interceptor field by returning the core's okHttpClient() typed as an Interceptor.
   */
  private static class OkHttpClientProvider implements Provider<Interceptor> {
    private final com.gallarix.di3.AppComponent coreComponent;

    OkHttpClientProvider(com.gallarix.di3.AppComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public Interceptor get() {
      return Preconditions.checkNotNull(coreComponent.okHttpClient(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Backs the devicePropertiesScheduler field. Its get() is also what the SDK's device info
   * manager receives, through a direct core call.
   */
  private static class TimeProvider implements Provider<DevicePropertiesScheduler> {
    private final com.gallarix.di3.AppComponent coreComponent;

    TimeProvider(com.gallarix.di3.AppComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public DevicePropertiesScheduler get() {
      return Preconditions.checkNotNull(coreComponent.devicePropertiesScheduler(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class LoggerProvider implements Provider<WorkScheduler> {
    private final com.gallarix.di3.AppComponent coreComponent;

    LoggerProvider(com.gallarix.di3.AppComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public WorkScheduler get() {
      return Preconditions.checkNotNull(coreComponent.workScheduler(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class ThreatHandlerProvider implements Provider<RootDetectionManager> {
    private final com.gallarix.di3.AppComponent coreComponent;

    ThreatHandlerProvider(com.gallarix.di3.AppComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public RootDetectionManager get() {
      return Preconditions.checkNotNull(coreComponent.rootDetectionManager(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class ScannerProvider implements Provider<AppListProcessorManager> {
    private final com.gallarix.di3.AppComponent coreComponent;

    ScannerProvider(com.gallarix.di3.AppComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public AppListProcessorManager get() {
      return Preconditions.checkNotNull(coreComponent.appListProcessorManager(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class FeatureFlagsProvider implements Provider<EventRecorder> {
    private final com.gallarix.di3.AppComponent coreComponent;

    FeatureFlagsProvider(com.gallarix.di3.AppComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public EventRecorder get() {
      return Preconditions.checkNotNull(coreComponent.eventRecorder(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class AppStateProvider implements Provider<PolicyMitigationDao> {
    private final com.gallarix.di3.AppComponent coreComponent;

    AppStateProvider(com.gallarix.di3.AppComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public PolicyMitigationDao get() {
      return Preconditions.checkNotNull(coreComponent.policyMitigationDao(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class PolicyStateProvider implements Provider<PolicyGroupDao> {
    private final com.gallarix.di3.AppComponent coreComponent;

    PolicyStateProvider(com.gallarix.di3.AppComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public PolicyGroupDao get() {
      return Preconditions.checkNotNull(coreComponent.policyGroupDao(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class ReporterProvider implements Provider<ThreatRepository> {
    private final com.gallarix.di3.AppComponent coreComponent;

    ReporterProvider(com.gallarix.di3.AppComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public ThreatRepository get() {
      return Preconditions.checkNotNull(coreComponent.threatRepository(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class PolicyManagerProvider implements Provider<AppThreatFactorsSyncer> {
    private final com.gallarix.di3.AppComponent coreComponent;

    PolicyManagerProvider(com.gallarix.di3.AppComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public AppThreatFactorsSyncer get() {
      return Preconditions.checkNotNull(coreComponent.appThreatFactorsSyncer(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class AlertSinkProvider implements Provider<AppScanner> {
    private final com.gallarix.di3.AppComponent coreComponent;

    AlertSinkProvider(com.gallarix.di3.AppComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public AppScanner get() {
      return Preconditions.checkNotNull(coreComponent.appScanner(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class UserPrefsProvider implements Provider<AppThreatFactorsUtils> {
    private final com.gallarix.di3.AppComponent coreComponent;

    UserPrefsProvider(com.gallarix.di3.AppComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public AppThreatFactorsUtils get() {
      return Preconditions.checkNotNull(coreComponent.appThreatFactorsUtils(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class StateStoreProvider implements Provider<ScannedFilesDao> {
    private final com.gallarix.di3.AppComponent coreComponent;

    StateStoreProvider(com.gallarix.di3.AppComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public ScannedFilesDao get() {
      return Preconditions.checkNotNull(coreComponent.scannedFilesDao(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Wrapped by DoubleCheck in initialize, so only the first value it returns is ever used through
   * deviceEventSource.
   */
  private static class QueueFactoryProvider implements Provider<DeviceEventDispatcher> {
    private final com.gallarix.di3.AppComponent coreComponent;

    QueueFactoryProvider(com.gallarix.di3.AppComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public DeviceEventDispatcher get() {
      return Preconditions.checkNotNull(coreComponent.deviceEventDispatcher(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class SdkOptionsProvider implements Provider<HttpRequestSender> {
    private final com.gallarix.di3.AppComponent coreComponent;

    SdkOptionsProvider(com.gallarix.di3.AppComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public HttpRequestSender get() {
      return Preconditions.checkNotNull(coreComponent.httpRequestSender(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class WorkManagerProvider implements Provider<WorkManager> {
    private final com.gallarix.di3.AppComponent coreComponent;

    WorkManagerProvider(com.gallarix.di3.AppComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public WorkManager get() {
      return Preconditions.checkNotNull(coreComponent.workManager(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class ClockProvider implements Provider<DevicePropertyDao> {
    private final com.gallarix.di3.AppComponent coreComponent;

    ClockProvider(com.gallarix.di3.AppComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public DevicePropertyDao get() {
      return Preconditions.checkNotNull(coreComponent.devicePropertyDao(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class LogFilterProvider implements Provider<PackageInspector> {
    private final com.gallarix.di3.AppComponent coreComponent;

    LogFilterProvider(com.gallarix.di3.AppComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public PackageInspector get() {
      return Preconditions.checkNotNull(coreComponent.packageInspector(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class AppInfoProvider implements Provider<JsonConverter> {
    private final com.gallarix.di3.AppComponent coreComponent;

    AppInfoProvider(com.gallarix.di3.AppComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public JsonConverter get() {
      return Preconditions.checkNotNull(coreComponent.jsonConverter(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Backs appDatabaseManager, whose only consumer is the rootThreatRepository factory.
   */
  private static class ServiceLocatorFactory implements Provider<AppDatabaseManager> {
    private final com.gallarix.di3.AppComponent coreComponent;

    ServiceLocatorFactory(com.gallarix.di3.AppComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public AppDatabaseManager get() {
      return Preconditions.checkNotNull(coreComponent.appDatabaseManager(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Backs timeoutPreferences. The authorization gate is its only consumer.
   */
  private static class SharedPrefsProvider implements Provider<SharedPreferences> {
    private final com.gallarix.di3.AppComponent coreComponent;

    SharedPrefsProvider(com.gallarix.di3.AppComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public SharedPreferences get() {
      return Preconditions.checkNotNull(coreComponent.sharedPreferences(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Backs oddSecrets, which the secrets provider and the policy API client both wrap.
   */
  private static class ServiceLocatorProvider implements Provider<OddSecrets> {
    private final com.gallarix.di3.AppComponent coreComponent;

    ServiceLocatorProvider(com.gallarix.di3.AppComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public OddSecrets get() {
      return Preconditions.checkNotNull(coreComponent.oddSecrets(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Non-static, so it reads the outer component's providers. Workers injected here share the
   * keep-alive scheduler, policy detector, event source and config with the SDK.
   */
  private final class WorkerInjector implements WorkerSubcomponent {
    private WorkerInjector(WorkerModule module) {
    }

    @Override
    public void injectKeepAliveWorker(SdkKeepAliveWorker keepAliveWorker) {
      injectKeepAliveWorkerMembers(keepAliveWorker);
    }

    @Override
    public void injectPolicyDownloadWorker(SdkPolicyDownloadWorker policyDownloadWorker) {
      injectPolicyDownloadWorkerMembers(policyDownloadWorker);
    }

    private SdkKeepAliveWorker injectKeepAliveWorkerMembers(SdkKeepAliveWorker instance) {
      // The tracker comes straight from the core's workerStatsTracker() and is set before the
      // worker-specific field. A null tracker throws before the keep-alive scheduler is injected.
      BaseWorker_MembersInjector.injectTracker(instance, Preconditions.checkNotNull(coreComponent.workerStatsTracker(), "Cannot return null from a non-@Nullable component method"));
      SdkKeepAliveWorker_MembersInjector.injectKeepAliveManager(instance, keepAliveScheduler.get());
      return instance;
    }

    private SdkPolicyDownloadWorker injectPolicyDownloadWorkerMembers(SdkPolicyDownloadWorker instance) {
      BaseWorker_MembersInjector.injectTracker(instance, Preconditions.checkNotNull(coreComponent.workerStatsTracker(), "Cannot return null from a non-@Nullable component method"));
      // policyThreatDetector, deviceEventSource and sdkConfig are the same scoped objects the SDK
      // holds. policyApiClient is resolved nowhere else.
      SdkPolicyDownloadWorker_MembersInjector.injectPolicyThreatDetector(instance, policyThreatDetector.get());
      SdkPolicyDownloadWorker_MembersInjector.injectDownloadPolicyClient(instance, policyApiClient.get());
      SdkPolicyDownloadWorker_MembersInjector.injectLocalServerService(instance, deviceEventSource.get());
      SdkPolicyDownloadWorker_MembersInjector.injectSdkConfig(instance, sdkConfig.get());
      return instance;
    }
  }

  /**
   * Most getters return a scoped cached instance. getDailyTasks, getClearJobs and
   * getDevicePropertyCollectors build new objects per call, and getHttpClient goes straight to the
   * core component.
   */
  private final class ServiceAccessor implements AppSubcomponent {
    @Override
    public ThreatScanResultHandler getThreatScanResultHandler() {
      // The scoped change handler, returned as a ThreatScanResultHandler.
      return threatChangeHandler.get();
    }

    @Override
    public List<DailyTask> getDailyTasks() {
      // Each call creates a new Yara task, a new clear-data task and a new list.
      return createDailyTasks();
    }

    @Override
    public DexKeyRetriever getDexKeyRetriever() {
      // The scoped secrets provider, returned as a DexKeyRetriever.
      return oddSecretsProvider.get();
    }

    @Override
    public DeviceEventSource getDeviceEventSource() {
      return deviceEventSource.get();
    }

    @Override
    public ITrackerUtils getTrackerUtils() {
      // The same no-op instance that the client API util and the threat-factors client received.
      return trackerUtils.get();
    }

    @Override
    public MitmDetectorBase getMitmDetector() {
      return mitmDetector.get();
    }

    @Override
    public ThreatDetectorBase getThreatDetector() {
      return policyThreatDetector.get();
    }

    @Override
    public com.gallarix.root.ThreatRepository getThreatRepository() {
      // Returns the module-built root repository, not the core-backed threatRepository field.
      return rootThreatRepository.get();
    }

    @Override
    public ConnectivityListener getConnectivityListener() {
      return connectivityListener.get();
    }

    @Override
    public List<ClearJob> getClearJobs() {
      // A fresh job list with its own ARP detector, separate from the one inside any
      // ClearDataTask.
      return createClearJobs();
    }

    @Override
    public Class<? extends BaseWorker> getWorkerClass() {
      // Calls the module method on each request, and does not cache the result.
      return ProvideWorkerClassFactory.proxyProvideWorkerClass(sdkModule);
    }

    @Override
    public NetworkUtils getNetworkUtils() {
      return sdkNetworkUtils.get();
    }

    @Override
    public SecurityChecker getSecurityChecker() {
      return hostUserAgentProvider.get();
    }

    @Override
    public ThreatApi getThreatApi() {
      // The scoped threat-factors client, returned as a ThreatApi.
      return threatFactorsApiClient.get();
    }

    @Override
    public ApkUpdateHandler getApkUpdateHandler() {
      return authorizationGate.get();
    }

    @Override
    public ScanResultListener getScanResultListener() {
      // The scoped app-list change listener, not the bulk listener.
      return scanResultListener.get();
    }

    @Override
    public GatewayApi getGatewayApi() {
      return clientApiMethodUtil.get();
    }

    @Override
    public List<DevicePropertyCollector> getDevicePropertyCollectors() {
      // Also built fresh per call, apart from the heartbleed check from the core component and the scoped
      // anti-repackage detector.
      return createDevicePropertyCollectors();
    }

    @Override
    public TimeOutAwareClient getTimeOutAwareClient() {
      return serverResponseHandler.get();
    }

    @Override
    public ConfigPersistenceManager getConfigPersistenceManager() {
      // The same SdkConfig the SDK was injected with as its persistence manager.
      return sdkConfig.get();
    }

    @Override
    public IHttpClient getHttpClient() {
      // Not cached here. Each call asks the core component again and throws NullPointerException
      // with the message if it returns null.
      return Preconditions.checkNotNull(coreComponent.okHttpClientWrapper(), "Cannot return null from a non-@Nullable component method");
    }

    @Override
    public BulkListener getBulkListener() {
      return bulkListener.get();
    }
  }

  /**
   * Exposes only a coreComponent setter. Nothing outside sets sdkModule, so the first build()
   * creates the default module.
   */
  public static final class SdkComponentBuilder {
    private AppModule sdkModule;

    private com.gallarix.di3.AppComponent coreComponent;

    private SdkComponentBuilder() {
    }

    public SdkComponentBuilder coreComponent(com.gallarix.di3.AppComponent coreComponentParam) {
      // A null argument fails here instead of at build(). Calling the method again replaces the
      // earlier value.
      this.coreComponent = Preconditions.checkNotNull(coreComponentParam);

      return this;
    }

    public AppComponent build() {
      if (sdkModule == null) {
        // The module is kept in the builder, so a second build() on the same builder reuses it
        // while creating a separate component with its own scoped instances.
        this.sdkModule = new AppModule();
      }
      // Fails the build when coreComponent() was never called. The default module is created
      // before this check runs.
      Preconditions.checkBuilderRequirement(coreComponent, com.gallarix.di3.AppComponent.class);
      return new SdkComponentImpl(sdkModule, coreComponent);
    }
  }
}
