package com.gallarix.sdk;

import android.app.Dialog;

import androidx.annotation.NonNull;

import com.gallarix.sdk.actions.AppProtectAction;
import com.gallarix.sdk.callbacks.AppProtectFileScanCallback;
import com.gallarix.sdk.callbacks.AppProtectInitializationCallBack;
import com.gallarix.sdk.callbacks.AppProtectLoggerCallback;
import com.gallarix.sdk.callbacks.AppProtectScanCallback;
import com.gallarix.sdk.details.AppProtectRisk;

import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's public face. The host creates it with AppProtectSdk.create(context, apiKey).
 */
public interface AppProtectApi {

    /**
     * The instance made by AppProtectSdk.create; throws IllegalStateException before that.
     */
    static AppProtectApi requireInstance() {
        AppProtectApi instance = AppProtectSdk.getInstance();
        if (instance == null) {
            throw new IllegalStateException("AppProtectSdk.create was not called");
        }
        return instance;
    }

    void initialize(AppProtectInitializationCallBack callback);

    void scan(AppProtectScanCallback callback);

    void scan(AppProtectScanCallback callback, int maxExecutionTimeMs, TimeUnit timeUnit, AppProtectDetectionType... detectionTypes);

    void scanFile(AppProtectFileScanCallback callback, String filePath);

    List<AppProtectRisk> getRisks();

    Set<AppProtectAction> getRequiredActions();

    String getDeviceId();

    String getVersion();

    boolean isFirstScanCompleted();

    void setLoggerCallback(AppProtectLoggerCallback loggerCallback);

    AppProtectDetectionSettings getAppsDetectionSettings();

    void setAppsDetectionSettings(AppProtectDetectionSettings settings);

    AppProtectDetectionSettings getNetworksDetectionSettings();

    void setNetworksDetectionSettings(AppProtectDetectionSettings settings);

    AppProtectDetectionSettings getDeviceDetectionSettings();

    void setDeviceDetectionSettings(AppProtectDetectionSettings settings);

    void enableClipboardProtection(boolean enable);

    @NonNull
    AppProtectScanResult.Status enableClipboardProtection(Dialog dialog);

    void enableScreenCaptureProtection(boolean enable);

    void setForegroundServiceRunning(boolean isRunning);
}
