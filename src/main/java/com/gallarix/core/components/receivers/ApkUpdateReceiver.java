/*
 * Reacts to package broadcasts. It drops disabled or mid-update deliveries, reports the package
 * change as a device event, and hands the package to the app list processor unless bulk mode is
 * active. Its three fields are injected through a ReceiverHandle on the first onReceive of each
 * instance, so they must not be used before that step.
 */
package com.gallarix.core.components.receivers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.gallarix.appscan.BulkDetector;
import com.gallarix.appscan2.AppListProcessorManager;
import com.gallarix.events.DeviceEventSource;
import com.gallarix.receiver.ReceiverHandle;
import com.gallarix.log.LogTag;
import com.gallarix.log.Log2;

import javax.inject.Inject;

public class ApkUpdateReceiver extends BaseBroadcastReceiver {
    public static final String TAG = "ApkUpdateReceiver";

    @Inject
    BulkDetector bulkDetector;

    @Inject
    AppListProcessorManager appListProcessor;

    @Inject
    DeviceEventSource localServerService;

    /**
     * Reads this app's own targetSdkVersion; the app's own package is expected to resolve, so
     * NameNotFoundException is rethrown as IllegalStateException.
     */
    public int getTargetSdkVersion(final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if ((context == null) || (intent == null)) { return; }

        // On devices below Android O, or when targeting below O, the receiver is honored only if
        // its component state is explicitly ENABLED; the default state and the disabled state both
        // cause an early return.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || getTargetSdkVersion(context) < Build.VERSION_CODES.O) {
            ComponentName name = new ComponentName(context, ApkUpdateReceiver.class);
            if (context.getPackageManager().getComponentEnabledSetting(name) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                return;
            }
        }

        // Only the first call on this instance yields a handle, so injection runs at most once.
        ReceiverHandle handle = acquireReceiverHandle();
        if (handle != null) {
            handle.injectApkUpdate(this);
        }

        Log2.info(LogTag.APP_LIST, "App list has changed, updating cloud");
        // The package name is the scheme-specific part of the data URI, so package:com.example.app
        // gives com.example.app; an intent with no data URI has no package and returns early
        // below.
        String action = intent.getAction();
        Uri data = intent.getData();
        String packageName = null;
        if (data != null) {
            packageName = data.getSchemeSpecificPart();
        }
        Log2.info(LogTag.APP_LIST, String.format("ApkUpdateReceiver got the following action - [%s] for package - [%s]", action, packageName));
        if (packageName == null) {
            Log2.info(LogTag.APP_LIST, "No package name, therefore we exit");
            return;
        }

        // EXTRA_REPLACING marks a broadcast sent while the app is being updated.
        // In that case only ACTION_PACKAGE_REPLACED is handled.
        if ((intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) && (!Intent.ACTION_PACKAGE_REPLACED.equals(action))) {
            Log2.info(LogTag.APP_LIST, String.format("ApkUpdateReceiver got the following action - [%s] with EXTRA_REPLACING true --> ignore.", action));
            return;
        }

        // The event is reported before the bulk check, so every accepted broadcast is recorded
        // even when its processing is deferred.
        localServerService.reportEvent("PACKAGE_UPDATE", "Package: " + packageName + "\n" +
                "Type: " + intent.getAction());

        bulkDetector.onAppEvent();

        // onAppEvent is called before isBulkModeActive is read; while bulk mode is active this
        // receiver schedules nothing.
        if (bulkDetector.isBulkModeActive()) {
            Log2.info(LogTag.APP_LIST, String.format("bulk mode, package: [%s] will be handled later", packageName));
        } else {
            appListProcessor.scheduleOneTimeJobWithPackage(packageName, action, TAG);
        }
    }

}
