/*
 * Static setters, used by AppProtectScannerFactory.get() after construction, that assign each
 * dependency straight into a package-private AppProtectScanner field. Each takes the target as
 * Object and casts it, so passing anything other than an AppProtectScanner throws
 * ClassCastException. The value itself is stored without checks.
 */
package com.gallarix.sdk;

import com.gallarix.appscan2.AppListProcessorManager;
import com.gallarix.dagger.MembersInjector;
import com.gallarix.deviceproperties.DevicePropertiesScheduler;
import com.gallarix.events2.EventRecorder;
import com.gallarix.network2.MitmDetectorBase;
import com.gallarix.rootdetection.RootDetectionManager;
import com.gallarix.sdk.callbacks.AppProtectBroadcastDispatcher;
import com.gallarix.settings.SdkConfig;
import com.gallarix.work.WorkScheduler;

public final class AppProtectScannerMembersInjector implements MembersInjector<AppProtectScanner> {
    /**
     * The SdkConfig lands in the field named persistenceManager, which scan() reads for the
     * detection config.
     */
    public static void injectPersistenceManager(Object instance, SdkConfig mPersistenceManager) {
        ((AppProtectScanner) instance).persistenceManager = mPersistenceManager;
    }

    public static void injectWifiMitmManager(Object instance, MitmDetectorBase mWifiMitmManager) {
        ((AppProtectScanner) instance).wifiMitmManager = mWifiMitmManager;
    }

    public static void injectRootDetectionManager(Object instance, RootDetectionManager mRootDetectionManager) {
        ((AppProtectScanner) instance).rootDetectionManager = mRootDetectionManager;
    }

    public static void injectDeviceInfoManager(Object instance, DevicePropertiesScheduler mDeviceInfoManager) {
        ((AppProtectScanner) instance).deviceInfoManager = mDeviceInfoManager;
    }

    public static void injectAppListProcessorManager(Object instance, AppListProcessorManager mAppProcessorManager) {
        ((AppProtectScanner) instance).appListProcessorManager = mAppProcessorManager;
    }

    /**
     * The EventRecorder is stored in the field named workingIndicator.
     */
    public static void injectWorkingIndicator(Object instance, EventRecorder mWorkingIndicator) {
        ((AppProtectScanner) instance).workingIndicator = mWorkingIndicator;
    }

    public static void injectBroadcastDispatcher(Object instance, AppProtectBroadcastDispatcher appProtectBroadcastDispatcher) {
        ((AppProtectScanner) instance).broadcastDispatcher = appProtectBroadcastDispatcher;
    }

    /**
     * Fills workManagerAdapter, whose createWorker builds the worker for each enabled detection
     * type during a scan.
     */
    public static void injectWorkManagerAdapter(Object instance, WorkScheduler workManagerAdapter) {
        ((AppProtectScanner) instance).workManagerAdapter = workManagerAdapter;
    }
}
