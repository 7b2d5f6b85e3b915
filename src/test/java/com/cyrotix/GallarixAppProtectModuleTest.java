package com.cyrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.cyrotix.model.SBMRiskResponse;
import com.gallarix.core.model.policy.details.PolicyAppDetailsMetadata;
import com.gallarix.core.model.policy.details.PolicyDetailsFinding;
import com.gallarix.core.model.policy.details.PolicyMitigationDetails;
import com.gallarix.core.shared.model.BasicThreatModel;
import com.gallarix.dataprotection.DataProtectionManager;
import com.gallarix.log.Log2;
import com.gallarix.log.LogTag;
import com.gallarix.sdk.AppProtectDetectionSettings;
import com.gallarix.sdk.AppProtectDetectionType;
import com.gallarix.sdk.AppProtectSdk;
import com.gallarix.sdk.TestSdk;
import com.gallarix.sdk.details.AppProtectRisk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GallarixAppProtectModuleTest {
    private AppProtectSdk sdk;
    private ReactApplicationContext context;
    private GallarixAppProtectModule module;

    @Before
    public void setUp() throws Exception {
        sdk = TestSdk.get();
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        module = (GallarixAppProtectModule) new GallarixAppProtectPackage().createNativeModules(context).get(0);
    }

    /** Waits (idling the main looper) until the promise settles or tenths / 10 seconds pass. */
    static PromiseImpl await(PromiseImpl promise, int tenths) throws InterruptedException {
        for (int i = 0; i < tenths && !promise.isSettled(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        return promise;
    }

    static WritableArray jsArray(double... values) {
        WritableArray array = new WritableNativeArray();
        for (double v : values) array.pushDouble(v);
        return array;
    }

    @Test
    public void constantsGiveDetectionTypesOneBasedAndLogLevels() {
        Map<String, Object> c = module.getConstants();
        assertEquals(AppProtectDetectionType.ROOT.ordinal() + 1, c.get("SBMClientDetectionTypeRoot"));
        assertEquals(AppProtectDetectionType.APP.ordinal() + 1, c.get("SBMClientDetectionTypeApps"));
        assertEquals(AppProtectDetectionSettings.BACKGROUND_OFF.ordinal(), c.get("SBMClientDetectionSettingBackgroundOff"));
        assertEquals(Log.ERROR, c.get("error"));
        assertEquals(Log.VERBOSE, c.get("verbose"));
    }

    @Test
    public void loggerCallbackSendsSdkLogsToJsAndRefusesAnEmptyName() {
        PromiseImpl ok = new PromiseImpl();
        module.setLoggerCallback("sdkLog", ok);
        assertEquals(Boolean.TRUE, ok.getValue());
        Log2.warning(LogTag.SDK, "disk almost full");
        Map.Entry<String, Object> event = context.getEmittedEvents().get(context.getEmittedEvents().size() - 1);
        assertEquals("sdkLog", event.getKey());
        WritableMap payload = (WritableMap) event.getValue();
        assertTrue(payload.getString("message"), payload.getString("message").contains("disk almost full"));
        assertEquals(Log.WARN, payload.getInt("logLevel"));
        PromiseImpl empty = new PromiseImpl();
        module.setLoggerCallback("", empty);
        assertTrue(empty.isRejected());
        assertEquals("empty event name", empty.getMessage());
    }

    @Test
    public void initializeWithRefusingServerRejectsWithTheSdkMessage() throws Exception {
        PromiseImpl promise = new PromiseImpl();
        module.initializeWithAPIKey("any-key", promise);
        await(promise, 50);
        assertTrue(promise.isRejected());
        assertEquals("Invalid API key", promise.getMessage());
    }

    @Test
    public void scanFeaturesMapsJsTypesAndResults() throws Exception {
        PromiseImpl promise = new PromiseImpl();
        module.scanFeatures(jsArray(AppProtectDetectionType.ROOT.ordinal() + 1, 99), promise);
        await(promise, 100);
        WritableNativeArray results = (WritableNativeArray) promise.getValue();
        assertEquals(1, results.size());
        assertTrue(((String) results.get(0)).contains("detectionType=ROOT"));
    }

    @Test
    public void scanFeaturesWithEmptyOrUnknownTypesScansEveryType() throws Exception {
        for (WritableArray input : new WritableArray[]{jsArray(), jsArray(99)}) {
            PromiseImpl promise = new PromiseImpl();
            module.scanFeatures(input, promise);
            await(promise, 100);
            assertEquals(AppProtectDetectionType.values().length, ((WritableArray) promise.getValue()).size());
        }
    }

    @Test
    public void statusRisksIdAndVersionComeFromTheSdk() {
        PromiseImpl status = new PromiseImpl();
        module.getCurrentStatus(status);
        assertFalse(((WritableMap) status.getValue()).hasKey("lastSuccessfullScanDate"));
        assertNotNull(((WritableMap) status.getValue()).getMap("status"));

        PromiseImpl risks = new PromiseImpl();
        module.getRisks(risks);
        WritableMap map = (WritableMap) risks.getValue();
        assertNotNull(map.getString("lastSuccessfullScanDate"));
        assertEquals(sdk.getRisks().size(), map.getArray("risks").size());

        PromiseImpl id = new PromiseImpl();
        module.deviceId(id);
        assertEquals(sdk.getDeviceId(), id.getValue());

        PromiseImpl version = new PromiseImpl();
        module.getVersion(version);
        assertEquals(sdk.getVersion(), version.getValue());

        PromiseImpl first = new PromiseImpl();
        module.isFirstScanCompleted(first);
        assertEquals(sdk.isFirstScanCompleted(), first.getValue());
    }

    @Test
    public void riskMapsAppDetailsAndFindingsForJs() {
        BasicThreatModel threat = new BasicThreatModel();
        threat.setThreatId("t1");
        threat.setDetails(new PolicyMitigationDetails(new PolicyAppDetailsMetadata("Evil", "com.evil", "id1", "/data/app/evil.apk"),
                Collections.singletonList(new PolicyDetailsFinding("uninstall", Arrays.asList("tf1", "tf2")))));
        WritableMap risk = (WritableMap) ((WritableNativeArray) new SBMRiskResponse(
                Collections.singletonList(new AppProtectRisk(threat)), new Date()).toWritableMap().getArray("risks")).get(0);
        assertEquals("com.evil", risk.getMap("metadata").getMap("details").getString("packageName"));
        WritableMap finding = (WritableMap) ((WritableNativeArray) risk.getArray("findings")).get(0);
        assertEquals("uninstall", finding.getString("group"));
        assertEquals("tf2", ((WritableNativeArray) finding.getArray("threatFactors")).get(1));
    }

    @Test
    public void detectionSettingGoesToAppsNetworksAndDevice() {
        AppProtectDetectionSettings[] was = {sdk.getAppsDetectionSettings(), sdk.getNetworksDetectionSettings(),
                sdk.getDeviceDetectionSettings()};
        AppProtectDetectionType[] types = {AppProtectDetectionType.APP, AppProtectDetectionType.NETWORK,
                AppProtectDetectionType.DEVICE_SETTINGS};
        double off = AppProtectDetectionSettings.BACKGROUND_OFF.ordinal();
        for (AppProtectDetectionType type : types) {
            PromiseImpl promise = new PromiseImpl();
            module.setDetectionSetting((double) type.ordinal() + 1, off, promise);
            assertEquals(Boolean.TRUE, promise.getValue());
        }
        assertEquals(AppProtectDetectionSettings.BACKGROUND_OFF, sdk.getAppsDetectionSettings());
        assertEquals(AppProtectDetectionSettings.BACKGROUND_OFF, sdk.getNetworksDetectionSettings());
        assertEquals(AppProtectDetectionSettings.BACKGROUND_OFF, sdk.getDeviceDetectionSettings());
        for (int i = 0; i < types.length; i++) {
            module.setDetectionSetting((double) types[i].ordinal() + 1, (double) was[i].ordinal(), new PromiseImpl());
        }
        PromiseImpl root = new PromiseImpl();
        module.setDetectionSetting((double) AppProtectDetectionType.ROOT.ordinal() + 1, off, root);
        assertEquals("incorrect detection type value", root.getMessage());
        PromiseImpl bad = new PromiseImpl();
        module.setDetectionSetting(1.0, 99.0, bad);
        assertEquals("incorrect detection setting value", bad.getMessage());
    }

    @Test
    public void protectionsSwitchInTheSdk() throws Exception {
        Field field = AppProtectSdk.class.getDeclaredField("dataProtectionManager");
        field.setAccessible(true);
        DataProtectionManager manager = (DataProtectionManager) field.get(sdk);
        Field screen = DataProtectionManager.class.getDeclaredField("screenCaptureProtectionEnabled");
        screen.setAccessible(true);
        boolean clipboardWas = manager.isClipboardProtectionEnabled();
        boolean screenWas = screen.getBoolean(manager);
        module.enableScreenCaptureProtection(!screenWas);
        module.enableClipboardProtection(!clipboardWas);
        assertEquals(!screenWas, screen.getBoolean(manager));
        assertEquals(!clipboardWas, manager.isClipboardProtectionEnabled());
        module.enableScreenCaptureProtection(screenWas);
        module.enableClipboardProtection(clipboardWas);
    }
}
