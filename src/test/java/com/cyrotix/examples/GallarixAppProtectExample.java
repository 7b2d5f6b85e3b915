package com.cyrotix.examples;

import com.cyrotix.GallarixAppProtectModule;
import com.cyrotix.GallarixAppProtectPackage;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;
import com.gallarix.sdk.TestSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.function.Consumer;

/**
 * Does React Native's part for GallarixAppProtectModule: the host app has created the SDK
 * (AppProtectSdk.create, through TestSdk: loopback server that refuses every API key), the bridge
 * gets the module from the app's GallarixAppProtectPackage with a ReactApplicationContext, JS calls its methods and gets promises back.
 * Run: mvn -Dtest=GallarixAppProtectExample test
 */
@RunWith(RobolectricTestRunner.class)
public class GallarixAppProtectExample {

    private static void call(String name, Consumer<PromiseImpl> method) throws InterruptedException {
        PromiseImpl promise = new PromiseImpl();
        method.accept(promise);
        for (int i = 0; i < 30 && !promise.isSettled(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        System.out.println(name + " -> " + promise);
    }

    @Test
    public void run() throws Exception {
        TestSdk.get();
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        GallarixAppProtectModule module =
                (GallarixAppProtectModule) new GallarixAppProtectPackage().createNativeModules(context).get(0);

        Map<String, Object> constants = module.getConstants();
        System.out.println("getConstants -> " + constants);
        call("setLoggerCallback('sdkLog')", p -> module.setLoggerCallback("sdkLog", p));
        call("initializeWithAPIKey", p -> module.initializeWithAPIKey("host-key", p));

        WritableArray types = new WritableNativeArray();
        types.pushDouble(((Number) constants.get("SBMClientDetectionTypeRoot")).doubleValue());
        types.pushDouble(((Number) constants.get("SBMClientDetectionTypeNetwork")).doubleValue());
        call("scanFeatures([root, network])", p -> module.scanFeatures(types, p));
        call("scanFeatures([])", p -> module.scanFeatures(new WritableNativeArray(), p));

        call("getCurrentStatus", module::getCurrentStatus);
        call("getRisks", module::getRisks);
        call("deviceId", module::deviceId);
        call("getVersion", module::getVersion);
        double apps = ((Number) constants.get("SBMClientDetectionTypeApps")).doubleValue();
        double events = ((Number) constants.get("SBMClientDetectionSettingEvents")).doubleValue();
        call("setDetectionSetting(apps, events)", p -> module.setDetectionSetting(apps, events, p));
        call("setDetectionSetting(apps, 42)", p -> module.setDetectionSetting(apps, 42.0, p));
        call("isFirstScanCompleted", module::isFirstScanCompleted);
        module.enableScreenCaptureProtection(true);
        module.enableClipboardProtection(true);
        System.out.println("enableScreenCaptureProtection(true), enableClipboardProtection(true) -> returned");
        System.out.println("events sent to JS: " + context.getEmittedEvents().size() + ", last: "
                + context.getEmittedEvents().get(context.getEmittedEvents().size() - 1));
    }
}
