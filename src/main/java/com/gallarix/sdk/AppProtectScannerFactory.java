/*
 * Builds AppProtectScanner instances from eight Providers, one per injected scanner field. get()
 * constructs a bare scanner, pulls a fresh value from every provider and passes it to the matching
 * AppProtectScannerMembersInjector setter, so each call yields a separate, fully populated
 * scanner. Every scanner has its own ten-thread pool, so scans made through different instances do
 * not share threads.
 */
package com.gallarix.sdk;

import com.gallarix.appscan2.AppListProcessorManager;
import com.gallarix.dagger.internal.Factory;
import com.gallarix.deviceproperties.DevicePropertiesScheduler;
import com.gallarix.events2.EventRecorder;
import com.gallarix.network2.MitmDetectorBase;
import com.gallarix.rootdetection.RootDetectionManager;
import com.gallarix.sdk.callbacks.AppProtectBroadcastDispatcher;
import com.gallarix.settings.SdkConfig;
import com.gallarix.work.WorkScheduler;

import javax.inject.Provider;

public final class AppProtectScannerFactory implements Factory<AppProtectScanner> {
    /**
     * Each provider is queried on every get() call, not once at construction.
     */
    private final Provider<SdkConfig> persistenceManagerProvider;

    private final Provider<MitmDetectorBase> wifiMitmManagerProvider;

    private final Provider<RootDetectionManager> rootDetectionManagerProvider;

    private final Provider<DevicePropertiesScheduler> deviceInfoManagerProvider;

    private final Provider<AppListProcessorManager> appProcessorManagerProvider;

    private final Provider<EventRecorder> workingIndicatorProvider;

    private final Provider<AppProtectBroadcastDispatcher> broadcastDispatcherProvider;

    private final Provider<WorkScheduler> workManagerAdapterProvider;

    /**
     * Parameters with an m prefix are stored in the fields without it. The parameter order matches
     * the order in which get() injects the values.
     */
    public AppProtectScannerFactory(Provider<SdkConfig> mPersistenceManagerProvider, Provider<MitmDetectorBase> mWifiMitmManagerProvider, Provider<RootDetectionManager> mRootDetectionManagerProvider, Provider<DevicePropertiesScheduler> mDeviceInfoManagerProvider, Provider<AppListProcessorManager> mAppProcessorManagerProvider, Provider<EventRecorder> mWorkingIndicatorProvider, Provider<AppProtectBroadcastDispatcher> appProtectBroadcastDispatcherProvider, Provider<WorkScheduler> workManagerAdapterProvider) {
        this.persistenceManagerProvider = mPersistenceManagerProvider;
        this.wifiMitmManagerProvider = mWifiMitmManagerProvider;
        this.rootDetectionManagerProvider = mRootDetectionManagerProvider;
        this.deviceInfoManagerProvider = mDeviceInfoManagerProvider;
        this.appProcessorManagerProvider = mAppProcessorManagerProvider;
        this.workingIndicatorProvider = mWorkingIndicatorProvider;
        this.broadcastDispatcherProvider = appProtectBroadcastDispatcherProvider;
        this.workManagerAdapterProvider = workManagerAdapterProvider;
    }

    /**
     * Bare construction: every injected field stays null until the setters run.
     */
    public static AppProtectScanner createScanner() {
        return new AppProtectScanner();
    }

    @Override
    public AppProtectScanner get() {
        // The setters do not depend on each other, since each only assigns one field, so the order
        // of the calls below does not matter.
        AppProtectScanner instance = createScanner();
        AppProtectScannerMembersInjector.injectPersistenceManager(instance, this.persistenceManagerProvider.get());
        AppProtectScannerMembersInjector.injectWifiMitmManager(instance, this.wifiMitmManagerProvider.get());
        AppProtectScannerMembersInjector.injectRootDetectionManager(instance, this.rootDetectionManagerProvider.get());
        AppProtectScannerMembersInjector.injectDeviceInfoManager(instance, this.deviceInfoManagerProvider.get());
        AppProtectScannerMembersInjector.injectAppListProcessorManager(instance, this.appProcessorManagerProvider.get());
        AppProtectScannerMembersInjector.injectWorkingIndicator(instance, this.workingIndicatorProvider.get());
        AppProtectScannerMembersInjector.injectBroadcastDispatcher(instance, broadcastDispatcherProvider.get());
        AppProtectScannerMembersInjector.injectWorkManagerAdapter(instance, workManagerAdapterProvider.get());
        return instance;
    }

    /**
     * Static shortcut for the constructor, with the same parameter order.
     */
    public static AppProtectScannerFactory create(Provider<SdkConfig> mPersistenceManagerProvider, Provider<MitmDetectorBase> mWifiMitmManagerProvider, Provider<RootDetectionManager> mRootDetectionManagerProvider, Provider<DevicePropertiesScheduler> mDeviceInfoManagerProvider, Provider<AppListProcessorManager> mAppProcessorManagerProvider, Provider<EventRecorder> mWorkingIndicatorProvider, Provider<AppProtectBroadcastDispatcher> appProtectBroadcastDispatcherProvider, Provider<WorkScheduler> workManagerAdapterProvider) {
        return new AppProtectScannerFactory(mPersistenceManagerProvider, mWifiMitmManagerProvider, mRootDetectionManagerProvider, mDeviceInfoManagerProvider, mAppProcessorManagerProvider, mWorkingIndicatorProvider, appProtectBroadcastDispatcherProvider, workManagerAdapterProvider);
    }
}
