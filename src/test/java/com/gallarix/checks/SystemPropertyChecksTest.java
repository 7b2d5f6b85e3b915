package com.gallarix.checks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import com.gallarix.core.device.properties.model.DeviceProperty;
import com.gallarix.preferences.ConfigPersistenceManager.BooleanConfigKey;
import com.gallarix.preferences.ConfigPersistenceManager.IntConfigKey;
import com.gallarix.settings.SdkConfig;
import com.gallarix.sysprops.SystemPropertyScanner;
import com.gallarix.util.DateMonthCalculator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The checks run getprop and runcon; src/test/bin (on the tests' PATH) holds stand-ins that
 * answer from target/props.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemPropertyChecksTest {

    private SdkConfig config;
    private final List<DeviceProperty> found = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        config = new SdkConfig(app, app.getSharedPreferences("props_test", Context.MODE_PRIVATE), null);
    }

    private static void setProp(String name, String value) throws Exception {
        File dir = new File("target/props");
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), (value + "\n").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void unencryptedDataIsReportedAndStored() throws Exception {
        setProp("ro.crypto.state", "unencrypted");
        new DataEncryptionCheck(config, new SystemPropertyScanner()).collect(found);
        assertEquals("true", found.get(0).getValue());
        assertFalse(config.getBoolean(BooleanConfigKey.DATA_FOLDER_ENCRYPTED));
    }

    @Test
    public void patchOlderThanAllowedMonthsIsFlagged() throws Exception {
        setProp("ro.build.version.security_patch", "2019-01-05");
        config.setInt(IntConfigKey.SECURITY_PATCH_MAX_DATE_ALLOWED, 3);
        new SecurityPatchCheck(config, new SystemPropertyScanner(), new DateMonthCalculator()).collect(found);
        assertEquals("SecurityPatchNotUpdated", found.get(0).getKey());
        assertEquals("true", found.get(0).getValue());
        assertFalse(config.getBoolean(BooleanConfigKey.SECURITY_PATCH_UPDATED));
    }

    @Test
    public void contextSwitchFailingOtherwiseThanDeniedMeansNotEnforcing() throws Exception {
        setProp("runcon.stderr", "runcon: invalid context u:r:netd:s0");
        new SelinuxCheck(config, new SystemPropertyScanner()).collect(found);
        assertEquals("SELinuxNonEnforcing", found.get(0).getKey());
        assertEquals("true", found.get(0).getValue());
        assertFalse(config.getBoolean(BooleanConfigKey.SE_LINUX_ENFORCING));
    }
}
