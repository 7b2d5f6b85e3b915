package com.gallarix.sdk.examples;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gallarix.sdk.AppProtectDetectionType;
import com.gallarix.sdk.AppProtectScanResult;
import com.gallarix.sdk.AppProtectSdk;
import com.gallarix.sdk.TestSdk;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the host app under Robolectric: creates the SDK with a context and a key (TestSdk calls
 * AppProtectSdk.create, against a loopback server that refuses every API key), initialises it, runs
 * a scan and prints what the callbacks received. Run: mvn -Dtest=AppProtectSdkExample test
 */
@RunWith(RobolectricTestRunner.class)
public class AppProtectSdkExample {

    @Test
    public void run() throws Exception {
        AppProtectSdk sdk = TestSdk.get();
        System.out.println("version " + sdk.getVersion() + ", device id " + sdk.getDeviceId());

        CompletableFuture<String> init = new CompletableFuture<>();
        sdk.initialize((success, reason) -> init.complete("success=" + success + ", reason=" + reason));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("initialize -> " + init.get(10, TimeUnit.SECONDS));

        CompletableFuture<List<AppProtectScanResult>> scan = new CompletableFuture<>();
        sdk.scan(scan::complete, 5, TimeUnit.SECONDS, AppProtectDetectionType.DEVICE_SETTINGS,
                AppProtectDetectionType.APP, AppProtectDetectionType.NETWORK);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("scan -> " + scan.get(10, TimeUnit.SECONDS));
        System.out.println("risks " + sdk.getRisks() + ", required actions " + sdk.getRequiredActions()
                + ", first scan completed " + sdk.isFirstScanCompleted());
    }
}
