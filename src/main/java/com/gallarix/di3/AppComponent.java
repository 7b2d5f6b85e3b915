/*
 * Declares the entry points of an object graph built from AppModule and CoreModule plus whatever
 * AppSubcomponent exposes. Each no-argument method returns the graph's instance for its return
 * type. Code outside injection reaches services such as the HTTP clients, DAOs, schedulers and
 * Android system managers through these accessors. Only receiverHandle and workComponent take an
 * argument, a module instance that the caller must supply.
 */
package com.gallarix.di3;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import androidx.work.WorkManager;

import com.gallarix.appscan2.AppListProcessorManager;
import com.gallarix.appscan.AppScanner;
import com.gallarix.threatfactors.AppThreatFactorsUtils;
import com.gallarix.injection.WorkComponent;
import com.gallarix.injection.WorkerModule;
import com.gallarix.checks.HeartbleedCheck;
import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.daily_tasks.DailyTasksScheduler;
import com.gallarix.core.policy.AppThreatFactorsSyncer;
import com.gallarix.core.policy.OddApiClient;
import com.gallarix.dagger.Component;
import com.gallarix.database.BasicThreatDao;
import com.gallarix.database.DevicePropertyDao;
import com.gallarix.database.PolicyGroupDao;
import com.gallarix.database.PolicyMitigationDao;
import com.gallarix.database.ScannedFilesDao;
import com.gallarix.deviceproperties.DevicePropertiesScheduler;
import com.gallarix.di2.AppModule;
import com.gallarix.di2.CoreModule;
import com.gallarix.events.DeviceEventDispatcher;
import com.gallarix.http2.DefaultBaseHttpClient;
import com.gallarix.http2.HttpClientProvider;
import com.gallarix.http2.HttpRequestSender;
import com.gallarix.http2.InsecureHttpClient;
import com.gallarix.http2.OkHttpClientWrapper;
import com.gallarix.injection.AppSubcomponent;
import com.gallarix.json.JsonConverter;
import com.gallarix.logging2.LogcatLogger;
import com.gallarix.network.NetworkChangeListener;
import com.gallarix.receiver.ReceiverHandle;
import com.gallarix.receiver.ReceiverModule;
import com.gallarix.root.ArpTable;
import com.gallarix.root.PackageInspector;
import com.gallarix.root.TextCipher;
import com.gallarix.rootdetection.RootDetectionManager;
import com.gallarix.odd.OddSecrets;
import com.gallarix.database2.AppDatabaseManager;
import com.gallarix.sysprops.SystemPropertyScanner;
import com.gallarix.threats2.ThreatRepository;
import com.gallarix.events2.EventRecorder;
import com.gallarix.util.DateMonthCalculator;
import com.gallarix.util.MigrationRunner;
import com.gallarix.work.WorkScheduler;
import com.gallarix.worker.WorkerStatsTracker;


/**
 * AppSubcomponent is listed under dependencies rather than modules, so the types it exposes serve
 * the accessors below alongside the AppModule and CoreModule bindings.
 */
@Component(dependencies = AppSubcomponent.class, modules = {AppModule.class, CoreModule.class})
public interface AppComponent {
    ThreatRepository threatRepository();

    HttpRequestSender httpRequestSender();

    WifiManager wifiManager();

    EventRecorder eventRecorder();

    ScannedFilesDao scannedFilesDao();

    // Hands out a builder, not a built client, so callers can add interceptors or settings before
    // calling build.
    OkHttpClient.Builder okHttpBuilder();

    TextCipher textCipher();

    CommonUtils commonUtils();

    LogcatLogger logcatLogger();

    NetworkChangeListener networkChangeListener();

    ArpTable arpTable();

    SystemPropertyScanner systemPropertyScanner();

    WorkManager workManager();

    MigrationRunner migrationRunner();

    WorkScheduler workScheduler();

    WorkerStatsTracker workerStatsTracker();

    DeviceEventDispatcher deviceEventDispatcher();

    OkHttpClientWrapper okHttpClientWrapper();

    InsecureHttpClient insecureHttpClient();

    // Needs a ReceiverModule from the caller; the returned handle is built with it.
    ReceiverHandle receiverHandle(ReceiverModule receiverModule);

    // Likewise needs a WorkerModule passed in by the caller.
    WorkComponent workComponent(WorkerModule workerModule);

    // Returns an OkHttp Interceptor, not a client, whatever the method name suggests.
    Interceptor okHttpClient();

    AppThreatFactorsSyncer appThreatFactorsSyncer();

    AppScanner appScanner();

    // Which Context this is, application or other, is decided where the binding is provided.
    Context context();

    ConnectivityManager connectivityManager();

    PolicyGroupDao policyGroupDao();

    PolicyMitigationDao policyMitigationDao();

    AppListProcessorManager appListProcessorManager();

    // The same OddSecrets type supplies the hex key and IV that EncryptedApiClient uses to decrypt
    // policy responses.
    OddSecrets oddSecrets();

    AppDatabaseManager appDatabaseManager();

    HttpClientProvider httpClientProvider();

    DevicePropertiesScheduler devicePropertiesScheduler();

    DateMonthCalculator dateMonthCalculator();

    BasicThreatDao basicThreatDao();

    RootDetectionManager rootDetectionManager();

    DefaultBaseHttpClient defaultBaseHttpClient();

    AppThreatFactorsUtils appThreatFactorsUtils();

    // Shares its return type with appPreferences; neither declaration carries a qualifier.
    SharedPreferences sharedPreferences();

    JsonConverter jsonConverter();

    PackageManager packageManager();

    SharedPreferences appPreferences();

    // Returns a HeartbleedCheck; the name checkRunner does not follow the type.
    HeartbleedCheck checkRunner();

    OddApiClient oddApiClient();

    PackageInspector packageInspector();

    DevicePropertyDao devicePropertyDao();

    DailyTasksScheduler dailyTasksScheduler();
}
