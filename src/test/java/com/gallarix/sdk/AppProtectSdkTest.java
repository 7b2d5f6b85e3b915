package com.gallarix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.WindowManager;

import com.gallarix.core.policy.enums.ThreatType;
import com.gallarix.core.shared.model.MalwareInfo;
import com.gallarix.sdk.callbacks.AppProtectLoggerCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** The SDK's jobs through its public API, started as a host app does against a server that refuses the key. */
@RunWith(RobolectricTestRunner.class)
public class AppProtectSdkTest {

    @Test
    public void firstStartReportsTheRefusedKeyThroughCallbackAndBroadcast() throws Exception {
        AppProtectSdk sdk = TestSdk.get();
        List<Intent> broadcasts = new ArrayList<>();
        TestSdk.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("com.velrino.app_protect.action.AUTHORIZATION_COMPLETE"), Context.RECEIVER_NOT_EXPORTED);
        int requestsBefore = TestSdk.server().getRequestCount();
        CompletableFuture<String> result = new CompletableFuture<>();

        sdk.initialize((success, reason) -> result.complete(success + ": " + reason));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("false: Invalid API key", result.get(5, TimeUnit.SECONDS));
        assertTrue("the policy download reached the server", TestSdk.server().getRequestCount() > requestsBefore);
        // the failed device configuration is reported too, after the never-registered app receivers are let go
        assertEquals(2, broadcasts.size());
        assertFalse(broadcasts.get(0).getBooleanExtra("com.velrino.app_protect.extra.AUTHORIZATION_SUCCESS", true));
        assertEquals("Invalid API key",
                broadcasts.get(0).getStringExtra("com.velrino.app_protect.extra.AUTHORIZATION_FAILURE_MESSAGE"));
        assertEquals("Failed to get device configuration",
                broadcasts.get(1).getStringExtra("com.velrino.app_protect.extra.AUTHORIZATION_FAILURE_MESSAGE"));
    }

    @Test
    public void unauthorisedScansReportUnauthorizedForEachChosenType() throws Exception {
        AppProtectSdk sdk = TestSdk.get();
        boolean firstScanCompleted = sdk.isFirstScanCompleted();
        CompletableFuture<List<AppProtectScanResult>> scan = new CompletableFuture<>();
        sdk.scan(scan::complete, 5, TimeUnit.SECONDS,
                AppProtectDetectionType.DEVICE_SETTINGS, AppProtectDetectionType.APP, AppProtectDetectionType.NETWORK);
        List<String> got = new ArrayList<>();
        for (AppProtectScanResult r : scan.get(10, TimeUnit.SECONDS)) {
            got.add(r.detectionType + "=" + r.status);
        }
        got.sort(null);
        assertEquals(Arrays.asList("APP=UNAUTHORIZED", "DEVICE_SETTINGS=UNAUTHORIZED", "NETWORK=UNAUTHORIZED"), got);

        File apk = File.createTempFile("scan", ".apk");
        CompletableFuture<AppProtectScanResult.Status> file = new CompletableFuture<>();
        sdk.scanFile((risk, status) -> file.complete(status), apk.getPath());
        assertEquals(AppProtectScanResult.Status.UNAUTHORIZED, file.get(5, TimeUnit.SECONDS));
        CompletableFuture<AppProtectScanResult.Status> missing = new CompletableFuture<>();
        sdk.scanFile((risk, status) -> missing.complete(status), apk.getPath() + ".gone");
        assertEquals(AppProtectScanResult.Status.FAILURE, missing.get(5, TimeUnit.SECONDS));
        assertEquals(firstScanCompleted, sdk.isFirstScanCompleted());
    }

    @Test
    public void threatsOfTypesNoPolicyEnabledGiveNoRisksOrActionsAndAreDropped() throws Exception {
        AppProtectSdk sdk = TestSdk.get();
        MalwareInfo threat = new MalwareInfo();
        threat.setThreatId("threat-1");
        threat.setThreatType(ThreatType.APPLICATION);
        threat.setPackageName(TestSdk.app().getPackageName());
        threat.setActive(true);
        assertTrue(sdk.threatRepository.addThreat(threat));

        // Without an authorised start no policy enables a detection type, so the app threat is filtered out.
        assertTrue(sdk.getRisks().isEmpty());
        assertTrue(sdk.getRequiredActions().isEmpty());
        for (int i = 0; i < 50 && sdk.threatRepository.containsThreat("threat-1"); i++) {
            Thread.sleep(100);
        }
        assertFalse(sdk.threatRepository.containsThreat("threat-1"));
    }

    @Test
    public void deviceIdStaysAndVersionIsGiven() throws Exception {
        AppProtectSdk sdk = TestSdk.get();
        String id = sdk.getDeviceId();
        assertEquals(36, id.length());
        assertEquals(id, TestSdk.get().getDeviceId());
        assertFalse(sdk.getVersion().isEmpty());
    }

    @Test
    public void detectionSettingsAreStoredAndReadBack() throws Exception {
        AppProtectSdk sdk = TestSdk.get();
        assertEquals(AppProtectDetectionSettings.BACKGROUND_ALL, sdk.getAppsDetectionSettings());
        sdk.setAppsDetectionSettings(AppProtectDetectionSettings.BACKGROUND_SCHEDULED);
        sdk.setDeviceDetectionSettings(AppProtectDetectionSettings.BACKGROUND_OFF);
        sdk.setNetworksDetectionSettings(AppProtectDetectionSettings.BACKGROUND_EVENTS);
        assertEquals(AppProtectDetectionSettings.BACKGROUND_SCHEDULED, sdk.getAppsDetectionSettings());
        assertEquals(AppProtectDetectionSettings.BACKGROUND_OFF, sdk.getDeviceDetectionSettings());
        assertEquals(AppProtectDetectionSettings.BACKGROUND_EVENTS, sdk.getNetworksDetectionSettings());
        sdk.setAppsDetectionSettings(AppProtectDetectionSettings.BACKGROUND_ALL);
        sdk.setDeviceDetectionSettings(AppProtectDetectionSettings.BACKGROUND_ALL);
        sdk.setNetworksDetectionSettings(AppProtectDetectionSettings.BACKGROUND_ALL);
    }

    @Test
    public void dataProtectionWaitsForAnAuthorisedStart() throws Exception {
        AppProtectSdk sdk = TestSdk.get();
        sdk.enableClipboardProtection(true);
        sdk.enableScreenCaptureProtection(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Activities are protected by the lifecycle callbacks registered when the start completes.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        assertEquals(AppProtectScanResult.Status.UNAUTHORIZED, sdk.enableClipboardProtection(new Dialog(activity)));
        sdk.enableClipboardProtection(false);
        sdk.enableScreenCaptureProtection(false);
    }

    @Test
    public void loggerCallbackReceivesTheSdkLog() throws Exception {
        AppProtectSdk sdk = TestSdk.get();
        List<String> lines = new ArrayList<>();
        sdk.setLoggerCallback((level, message) -> lines.add(level + " " + message));
        sdk.setNetworksDetectionSettings(AppProtectDetectionSettings.BACKGROUND_ALL);
        sdk.setLoggerCallback(null);
        assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.startsWith(AppProtectLoggerCallback.LogLevel.INFO
                + " ") && l.contains("setNetworksDetectionSettings: BACKGROUND_ALL")));
        assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.startsWith("WARNING ")));
    }
}
