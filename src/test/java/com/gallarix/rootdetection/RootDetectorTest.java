package com.gallarix.rootdetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import com.gallarix.core.common.odd.IOddService;
import com.gallarix.core.common.utils.IRootDetection;
import com.gallarix.core.common.utils.RootDetectionState;
import com.gallarix.core.common.utils.RootStatus;
import com.gallarix.core.device.properties.model.DeviceProperty;
import com.gallarix.core.enums.RootDetectionType;
import com.gallarix.events.DeviceEventListener;
import com.gallarix.events.DeviceEventSource;
import com.gallarix.preferences.ConfigPersistenceManager.BooleanConfigKey;
import com.gallarix.settings.SdkConfig;
import com.gallarix.testing.PlainTextCipher;
import com.velrino.odd.OddService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RootDetectorTest {

    @Rule public TemporaryFolder device = new TemporaryFolder();

    private SdkConfig config;
    private RootDetectionManager manager;
    private RootDetector detector;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        config = new SdkConfig(app, app.getSharedPreferences("root_test", Context.MODE_PRIVATE), PlainTextCipher.INSTANCE);
        config.setBoolean(BooleanConfigKey.SHOULD_DETECT_ROOT_ADVANCED, true);
        manager = new RootDetectionManager(config, null);
        detector = new RootDetector(config, new EventLog(), manager);
        setProp("ro.debuggable", "0");
    }

    @After
    public void clearOddRoot() {
        System.clearProperty("odd.native.root");
    }

    @Test
    public void magiskFoundByTheOddServiceIsNonCommunityRoot() throws Exception {
        configure("\"magiskHide\":true");
        device.newFolder("data", "adb", "magisk");
        device.newFolder("proc", "self");
        device.newFile("proc/self/mounts");
        System.setProperty("odd.native.root", device.getRoot().getPath());

        List<DeviceProperty> props = run();
        assertEquals(RootDetectionState.RootedNonCommunity, manager.getState());
        assertEquals("true", value(props, "MagiskHideDetected"));
        assertTrue(extra(props, "RootedNonCommunity").contains("\"magiskHideDescription\":\"/data/adb/magisk\""));
        assertTrue(config.isMagiskHideDetected());
    }

    @Test
    public void suFileMakesCommunityRootAndItsRemovalNonCommunity() throws Exception {
        configure("\"suFileFound\":true");
        File su = new File(device.newFolder("system", "xbin"), "su");
        su.createNewFile();

        List<DeviceProperty> props = run();
        assertEquals(RootDetectionState.RootedCommunity, manager.getState());
        assertEquals("true", value(props, "ROOTED"));
        assertEquals("true", value(props, "SUFileFound"));
        assertEquals("ROOT_DETECTION:RootedCommunity", events.get(0));

        su.delete();
        props = run();
        assertEquals(RootDetectionState.RootedNonCommunity, manager.getState());
        assertEquals("false", value(props, "ROOTED"));
        assertEquals("true", value(props, "RootedNonCommunity"));
        assertTrue(extra(props, "RootedNonCommunity").contains("\"suFileRemoved\":true"));
    }

    @Test
    public void nonCommunityRootStaysUntilTheConfigurationDropsItsCause() throws Exception {
        configure("\"systemProperty\":true");
        setProp("ro.debuggable", "1");
        assertEquals("true", value(run(), "SystemRootProperties"));
        assertEquals(RootDetectionState.RootedNonCommunity, manager.getState());

        setProp("ro.debuggable", "0");
        assertEquals("false", value(run(), "SystemRootProperties"));
        assertEquals(RootDetectionState.RootedNonCommunity, manager.getState());

        configure("\"unixSocketOpened\":true");
        run();
        assertEquals(RootDetectionState.Normal, manager.getState());
        assertFalse(config.hasCompromiseProperty());
    }

    private void configure(String checks) {
        config.setString(SdkConfig.SdkKey.DETECTIONS_ANDROID,
                "{\"detectionsAndroid\":{\"root\":{\"enabled\":true," + checks + "}}}");
    }

    private List<DeviceProperty> run() {
        List<DeviceProperty> props = new ArrayList<>();
        detector.runRootDetection(props, new RootChecks(device.getRoot()));
        return props;
    }

    private static DeviceProperty find(List<DeviceProperty> props, String key) {
        for (DeviceProperty p : props) {
            if (p.getKey().equals(key)) {
                return p;
            }
        }
        throw new AssertionError("no " + key + " in " + props);
    }

    private static String value(List<DeviceProperty> props, String key) {
        return find(props, key).getValue();
    }

    private static String extra(List<DeviceProperty> props, String key) {
        return find(props, key).getExtra();
    }

    private static void setProp(String name, String value) throws Exception {
        File dir = new File("target/props");
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), (value + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Test stand-in for the root checks library (loaded from a dex in the product): looks for su
     * under the test's device folder, reads ro.debuggable through getprop and asks OddService
     * about Magisk.
     */
    private static final class RootChecks implements IRootDetection {
        private final File root;

        RootChecks(File root) {
            this.root = root;
        }

        @Override public Pair<RootDetectionType, String> runSuCheck(RootStatus rootStatus) {
            for (String dir : new String[]{"system/bin", "system/xbin", "sbin"}) {
                File su = new File(root, dir + "/su");
                if (su.exists()) {
                    return Pair.create(RootDetectionType.ROOTED, su.getPath());
                }
            }
            return Pair.create(RootDetectionType.NONE, null);
        }

        @Override public void runPropertyCheck(RootStatus rootStatus) {
            try {
                Process p = new ProcessBuilder("getprop", "ro.debuggable").start();
                String line = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8)).readLine();
                rootStatus.setSystemProperty("1".equals(line));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /** Asks the on-device detection service; a failed run (result 2) leaves the status as is. */
        @Override public void runMagiskHideCheck(RootStatus rootStatus) {
            try {
                Bundle result = IOddService.Stub.asInterface(Robolectric.buildService(OddService.class)
                        .create().get().onBind(new Intent())).detect();
                if (result.getInt("result") != 2) {
                    rootStatus.setMagiskHideResult(result.getInt("result") == 0, result.getString("description"));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        @Override public void runDmCheck(RootStatus rootStatus) { }
        @Override public void runRwCheck(RootStatus rootStatus) { }
        @Override public void runSocketCheck(RootStatus rootStatus) { }
        @Override public void runStatistics(RootStatus rootStatus) { }
        @Override public String runUnofficialRomCheck(List<String> ids, List<String> packages) { return null; }
    }

    /** Records the events the detector reports. */
    private final class EventLog implements DeviceEventSource {
        @Override public void reportEvent(String event, String extra) { events.add(event + ":" + extra); }
        @Override public String getDeviceId() { return "device-1"; }
        @Override public void addListener(DeviceEventListener listener) { }
        @Override public void removeListener(DeviceEventListener listener) { }
        @Override public void dispatchEvent(Event event) { }
        @Override public void notifyAuthorizationFailed() { }
        @Override public void dispatchComponentsChanged(boolean activated, Set<String> changes) { }
        @Override public void notifyConfigurationFailed() { }
    }
}
