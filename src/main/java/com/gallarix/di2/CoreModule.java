/*
 * Supplies the core injection graph: OkHttp-based HTTP client wrappers, the DAOs held by
 * AppDatabaseManager, a main-thread Handler, WorkManager, and detection objects loaded at run time
 * from a dex library. The HTTP providers form a chain. provideOkHttpClient yields a client,
 * provideClientBuilder turns it into a builder, provideTlsRestrictedBuilder narrows that builder
 * to restricted TLS, and each wrapper is built from one of the two builders plus the
 * SecurityChecker user agent and a UserAgentInterceptor. The two detection providers are
 * synchronized and cache their loaded objects in instance fields, so a cached object lasts only as
 * long as this module instance.
 */
package com.gallarix.di2;

import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import androidx.work.WorkManager;

import com.gallarix.core.common.logging.LogsCallback;
import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.common.utils.ICommonUtils;
import com.gallarix.core.common.utils.IMitmUtils;
import com.gallarix.core.common.utils.INetworkUtils;
import com.gallarix.core.common.utils.IPersistenceManagerDex;
import com.gallarix.core.common.utils.IRootDetection;
import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.database.AppDao;
import com.gallarix.database.BasicThreatDao;
import com.gallarix.database.DeviceDao;
import com.gallarix.database.DevicePropertyDao;
import com.gallarix.database.PolicyGroupDao;
import com.gallarix.database.PolicyMitigationDao;
import com.gallarix.database.ScannedFilesDao;
import com.gallarix.database2.AppDatabaseManager;
import com.gallarix.dagger.Module;
import com.gallarix.dagger.Provides;
import com.gallarix.dexloader.DexLoader;
import com.gallarix.http2.DefaultBaseHttpClient;
import com.gallarix.http2.InsecureHttpClient;
import com.gallarix.http2.OkHttpClientWrapper;
import com.gallarix.http2.PinnedHttpClient;
import com.gallarix.http2.UserAgentInterceptor;
import com.gallarix.log.Log2;
import com.gallarix.log.LogTag;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.root.SecurityChecker;
import com.gallarix.splits.AppMetaDataModelDao;
import com.gallarix.splits.AppSplitDataSource;
import com.gallarix.util.MitmUtilsMock;

import dalvik.system.DexClassLoader;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Named;

@Module
public class CoreModule {

    /**
     * The pin set is given to provideMtpClient, provideHttpClient and
     * provideMtpClientWithUploadTimeout. provideHttpClientWithoutPinning passes null in its place,
     * and the wrapper providers pass no pin set at all.
     */
    private static final Set<String> certificatePins = new HashSet<>(Arrays.asList(
        "30820122300d06092a864886f70d01010105000382010f003082010a0282010100c1d59923c11471e3007800e47c37a7479fe3b60521c9fe286c8d25640a12ae148d49e3e4a239a7ff467ebfd953e520cba07be5c97a5a6f8bdbe5d0e7643376fe05a2b4a410b96027a3f0ec5e8b3c6e12a252b82df14d7a142dab6d3e784e41e648b6dc1ae5b779f404f515a36f615e7641cf33119b5a2c09d53c27a9180396b7b26e1dc55e7b5f01964d2236e84713b5c1b3ea752e54b2461ee7cb60ccb24127e86b1f67c2c2a2c31db5eb9194bdb26d80469d580b6b28aa148e30f15cbb9267814129031b2a1952ca65725b7d9b0f6436ea370cb315b939d9df5f4f97c63352116a90fa3e0d2226c54fe1bd8cec491e1163d5588b3227d7ec716c7c49cba46d0203010001",
        "30820122300d06092a864886f70d01010105000382010f003082010a0282010100bd48550001fd4936d3c565148d1069fba3e774d05fc4ff68558d3450abfb217dbaa6ddea986b3b9e58c3d38aa8248c8a6008cf73d541db1661ab21f7ea9409af7c926a4e7f8985d62a8504a5a700415edfae178cab66713cd9449863c3656738e6a0abbee5b8bd55d8b63cfec9056c42c13a78cd18472998a860c6328f1bf1bdf53c8b7538d7d7a50b4a6447a5a6330685dac8ec1820107c6b944e02808d819f064d36093b7d4ff12bfc535cdf3ee27dbdcde717982442056b218d6cf041502f86defe5f340dab364678528b588adb13477238f7e51a0da3f658ac4743a90ae2cb2e97353dddd3c3203b766087ee7016d402c55345d0e27cc22f111c78d108c70203010001",
        "30820122300d06092a864886f70d01010105000382010f003082010a02820101008f130d28b23ebbc554186aba37a99cfcb7b25fd7b6dfb76073eaccaac209b383c17fb9e8b85dccf851d162b1b79473edede58a2d529c9606ec4d114a2a2a1bf8de8c8db0c7e52ad782a19314ebf220715cd94e0140fc39d037d2637e9b55ccf6d58d63ae1f3ffed320373db6db8554be8f62e02673775a57108e99460d66286433fc6efa7603f1976c4b4467e93efe27ea2210e5eb49ee1ca46ce2f9e95222364da3f7e288a8a1516da39051d81531cd60b68e721be49c5bd722d3ec22adb64250d864c643fab6ab4b5fdd75aabdaac4ca882a34fc2a959347837f4865bf2fe308aa9952d500af76639a27e8a4dc20c813b7faa571f11ea390111e25e40b90ad0203010001"
    ));


    /**
     * Set only after a successful reflective load in provideMitmUtils. It stays null after a
     * failure, so the next call tries the load again.
     */
    private IMitmUtils mitmUtils = null;
    /**
     * Written only after getInstance returns without an exception. A failed load leaves it null
     * and returns null, so loading is retried on the next call.
     */
    private volatile IRootDetection rootDetection = null;


    /**
     * Builds a pinned client on the TLS-restricted builder and passes 20 in the same argument slot
     * that provideMtpClientWithUploadTimeout fills with its timeout in seconds. Any exception,
     * including one from getUserAgent, is logged and null is returned.
     */
    @Provides
    PinnedHttpClient provideMtpClient(@Named("with-tls-restriction") OkHttpClient.Builder okHttpClientBuilder,
                                               final NetworkUtils networkUtils,
                                               final SecurityChecker utils,
                                               final Interceptor interceptor) {
        PinnedHttpClient httpClient;
        try {
            httpClient = new PinnedHttpClient(okHttpClientBuilder, utils.getUserAgent(), certificatePins, networkUtils, 20L, interceptor);

        } catch (Exception error) {
            Log2.error("Error occurred while creating mtp client", error);
            httpClient = null;
        }
        return httpClient;
    }

    /**
     * Starts from the plain builder, not the restricted-TLS one, yet still passes certificatePins.
     * If construction throws, the exception is logged and null is returned.
     */
    @Provides
    DefaultBaseHttpClient provideHttpClient(OkHttpClient.Builder okHttpClientBuilder,
                                                     final NetworkUtils networkUtils,
                                                     final SecurityChecker utils,
                                                     final Interceptor interceptor) {
        DefaultBaseHttpClient httpClient;
        try {
            httpClient = new DefaultBaseHttpClient(okHttpClientBuilder, utils.getUserAgent(), certificatePins, networkUtils, interceptor);

        } catch (Exception error) {
            Log2.error("error", error);
            httpClient = null;
        }


        return httpClient;
    }

    @Provides
    @Named("without-pinning")
    DefaultBaseHttpClient provideHttpClientWithoutPinning(@Named("with-tls-restriction") OkHttpClient.Builder okHttpClientBuilder,
                                                                   final NetworkUtils networkUtils,
                                                                   final SecurityChecker utils,
                                                                   final Interceptor interceptor) {
        DefaultBaseHttpClient httpClient;
        try {
            httpClient = new DefaultBaseHttpClient(okHttpClientBuilder, utils.getUserAgent(), null, networkUtils, interceptor);

        } catch (Exception error) {
            Log2.error("error", error);
            httpClient = null;
        }


        return httpClient;
    }


    /**
     * This and the DAO providers below only forward to the matching AppDatabaseManager getter, so
     * whether callers share one DAO instance is decided by that getter.
     */
    @Provides
    DeviceDao provideDeviceDao(com.gallarix.database2.AppDatabaseManager databaseHandler) {
        return databaseHandler.getDeviceDao();
    }

    @Provides
    BasicThreatDao provideBasicThreatDao(final AppDatabaseManager databaseHandler) {

        return databaseHandler.getBasicThreatDao();
    }


    @Provides
    DevicePropertyDao provideDevicePropertyDao(final com.gallarix.database2.AppDatabaseManager databaseHandler) {
        return databaseHandler.getDevicePropertyDao();
    }


    @Provides
    PolicyGroupDao providePolicyGroupDao(final AppDatabaseManager databaseHandler) {
        return databaseHandler.getPolicyGroupDao();
    }

    @Provides
    PolicyMitigationDao providePolicyMitigationDao(final AppDatabaseManager databaseHandler) {
        return databaseHandler.getPolicyMitigationDao();
    }

    @Provides
    ScannedFilesDao provideScannedFilesDao(final AppDatabaseManager databaseHandler) {
        return databaseHandler.getScannedFilesDao();
    }

    /**
     * A pinned client on the TLS-restricted builder whose timeout comes from configuration. A
     * failure while reading the setting or building the client is logged and yields null.
     */
    @Provides
    @Named("with-upload-timeout")
    PinnedHttpClient provideMtpClientWithUploadTimeout(@Named("with-tls-restriction") OkHttpClient.Builder okHttpClientBuilder,
                                                                ConfigPersistenceManager persistence,
                                                                NetworkUtils networkUtils,
                                                                SecurityChecker utils,
                                                                Interceptor interceptor
    ) {
        PinnedHttpClient httpClient;

        try {
            long uploadTimeMillis = persistence.getLong(ConfigPersistenceManager.LongConfigKey.FILE_UPLOAD_TIMEOUT_MILLIS);
            // toSeconds truncates: 90000 ms becomes 90, 1500 ms becomes 1, and anything under 1000
            // ms becomes 0 before it reaches the client.
            long timeoutSeconds = TimeUnit.MILLISECONDS.toSeconds(uploadTimeMillis);
            Log2.info("file upload timeout in seconds: " + timeoutSeconds);

            httpClient = new PinnedHttpClient(okHttpClientBuilder, utils.getUserAgent(), certificatePins, networkUtils, timeoutSeconds, interceptor);

        } catch (Exception e) {
            Log2.error("error", e);
            httpClient = null;
        }

        return httpClient;
    }

    /**
     * Unlike the other client providers, there is no try/catch here, so an exception from
     * getUserAgent or InsecureHttpClient.create propagates to whoever requested the client.
     */
    @Provides
    InsecureHttpClient provideInsecureHttpClient(OkHttpClient.Builder okHttpClientBuilder, final SecurityChecker utils, Interceptor interceptor) {
        return InsecureHttpClient.create(okHttpClientBuilder, utils.getUserAgent(), interceptor);
    }


    @Provides
    AppDao provideAppDao(final AppDatabaseManager databaseHandler) {
        return databaseHandler.getAppDao();
    }


    @Provides
    OkHttpClient provideOkHttpClient() {
        // Carries no scope annotation, so Dagger calls this for every request and each builder
        // below starts from a new OkHttpClient.
        return new OkHttpClient();
    }


    /**
     * The AppSplitDataSource binding comes from getAppSplitDao, so this type and that getter share
     * one source.
     */
    @Provides
    AppSplitDataSource provideAppSplitDataSource(final AppDatabaseManager databaseHandler) {
        return databaseHandler.getAppSplitDao();
    }


    /**
     * Wraps the plain builder with only the user agent and interceptor, with no pin set. On an
     * exception it returns null, and InsecureMtpClientFactory then applies checkNotNull to that
     * null.
     */
    @Provides
    OkHttpClientWrapper provideInsecureMtpClient(OkHttpClient.Builder okHttpClientBuilder,
                                                          final SecurityChecker utils,
                                                          Interceptor interceptor) {
        OkHttpClientWrapper httpClient;
        try {
            httpClient = new OkHttpClientWrapper(okHttpClientBuilder, utils.getUserAgent(), interceptor);

        } catch (Exception error) {
            Log2.error("Error occurred while creating mtp insecure client", error);
            httpClient = null;
        }

        return httpClient;
    }

    /**
     * newBuilder starts from the injected client's configuration, so every builder below inherits
     * whatever that client carries.
     */
    @Provides
    OkHttpClient.Builder provideClientBuilder(OkHttpClient okHttpClient) {
        return okHttpClient.newBuilder();
    }

    @Provides
    @Named("with-tls-restriction")
    OkHttpClient.Builder provideTlsRestrictedBuilder(OkHttpClient.Builder builder) {
        // connectionSpecs replaces the builder's spec list with RESTRICTED_TLS alone and returns
        // the same builder object, so the restriction is applied to the very builder instance this
        // call received.
        return builder.connectionSpecs(Collections.singletonList(ConnectionSpec.RESTRICTED_TLS));
    }

    @Provides
    Interceptor provideNetworkInterceptor(ConnectivityManager manager) {
        // Every client provider in this module receives a UserAgentInterceptor built from the
        // ConnectivityManager.
        return new UserAgentInterceptor(manager);
    }

    @Provides
    AppMetaDataModelDao provideAppMetaDataModelDao(final AppDatabaseManager databaseHandler) {
        return databaseHandler.getAppMetaDataModelDao();
    }

    // Loads the MITM detection implementation from the dex library once and caches it; falls back to a mock.
    @Provides
    synchronized IMitmUtils provideMitmUtils(final DexLoader dexLoader,
                                                    final NetworkUtils networkUtils,
                                                    final ConnectivityManager connectivityManager
    ) {
        // The cache is checked only inside this branch. If isDexReady is false, the mock is
        // returned even when a loaded instance is already cached.
        if (dexLoader.isDexReady()) {
            LogTag tag = LogTag.MITM_DETECTION;
            if (mitmUtils != null) {
                return mitmUtils;
            }
            // A new class loader is made on each attempt that misses the cache, including retries
            // after a failure.
            DexClassLoader dexClassLoader = dexLoader.createClassLoader();
            try {
                Log2.info(tag, "Loading library M");
                Class<?> detectionClass = dexClassLoader.loadClass("com.gallarix.core.mitm.MitmUtilsImpl");
                // getInstance is looked up by its exact parameter types, and the Class object is
                // passed as receiver, which Method.invoke ignores for a static method. A failure
                // in loadClass, getMethod, invoke or the cast lands in the catch.
                mitmUtils = (IMitmUtils) detectionClass.getMethod("getInstance", INetworkUtils.class, ConnectivityManager.class, LogsCallback.class)
                        .invoke(detectionClass, networkUtils, connectivityManager, createLogsCallback(tag));
                return mitmUtils;
            } catch (Exception error) {
                // Only the message is logged, not the stack trace, and control falls through to
                // the mock below.
                Log2.warning(LogTag.MITM_DETECTION, "Could not load M: " + error.getMessage());
            }
        } else {
            Log2.info(LogTag.MITM_DETECTION, "lib M is not loaded");
        }

        // Reached when the dex is not ready or the reflective load threw.
        return MitmUtilsMock.getInstance();
    }

    // Loads the root detection implementation from the dex library once and caches it; null when unavailable.
    @Provides
    synchronized IRootDetection provideRootDetection(final Context context,
                                                            final DexLoader dexLoader,
                                                            final ConfigPersistenceManager persistenceManager,
                                                            final CommonUtils commonUtils
    ) {
        // When the dex is not ready this returns null even if an instance was cached earlier, and
        // RootDetectionFactory hands that null on unchanged.
        if (dexLoader.isDexReady()) {
            if (rootDetection != null) {
                return rootDetection;
            } else {
                DexClassLoader dexClassLoader = dexLoader.createClassLoader();
                LogTag tag = LogTag.ROOT_DETECTION;
                Log2.info(tag, "Loading class R");
                try {
                    Class<?> detectionClass = dexClassLoader.loadClass("com.gallarix.core.root.RootDetectionsHelper");
                    // invoke rejects arguments that are not assignable to the looked-up types, so
                    // ConfigPersistenceManager and CommonUtils must implement
                    // IPersistenceManagerDex and ICommonUtils for this call to succeed.
                    rootDetection = (IRootDetection) detectionClass.getMethod("getInstance", Context.class, IPersistenceManagerDex.class, ICommonUtils.class, LogsCallback.class)
                            .invoke(detectionClass, context, persistenceManager, commonUtils, createLogsCallback(tag));
                } catch (Exception error) {
                    Log2.warning(LogTag.ROOT_DETECTION, "Could not load detection class: " + error.getMessage());
                    // The field stays null here, so a later call repeats the whole load.
                    return null;
                }
                return rootDetection;
            }
        } else {
            return null;
        }
    }

    /**
     * Adapts Log2 to LogsCallback under one fixed tag. The e, i and w calls, with or without a
     * throwable, go to the matching Log2 level, while d and v calls are discarded.
     */
    private LogsCallback createLogsCallback(final LogTag logTag) {
        return new LogsCallback() {
            @Override
            public void e(String message) {
                Log2.error(logTag, message);
            }

            @Override
            public void i(String message) {
                Log2.info(logTag, message);
            }

            @Override
            public void w(String message) {
                Log2.warning(logTag, message);
            }

            @Override
            public void e(String message, Throwable throwable) {
                Log2.error(logTag, message, throwable);
            }

            @Override
            public void i(String message, Throwable throwable) {
                Log2.info(logTag, message, throwable);

            }

            @Override
            public void w(String message, Throwable throwable) {
                Log2.warning(logTag, message, throwable);
            }

            // The debug and verbose overloads have empty bodies, so messages at those levels never
            // reach Log2.
            @Override
            public void d(String message) {

            }

            @Override
            public void d(String message, Throwable throwable) {

            }

            @Override
            public void v(String message) {

            }

            @Override
            public void v(String message, Throwable throwable) {

            }
        };
    }

    @Provides
    Handler provideHandler() {
        // A new Handler is made for each request and bound to the main looper, so anything posted
        // through it runs on the main thread.
        return new Handler(Looper.getMainLooper());
    }

    @Provides
    WorkManager provideWorkManagerInstance(Context context) {
        // WorkManager.getInstance(Context) returns the process-wide WorkManager, so repeated
        // requests get the same instance rather than new ones.
        return WorkManager.getInstance(context);
    }
}
