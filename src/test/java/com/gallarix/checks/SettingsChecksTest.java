package com.gallarix.checks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.provider.Settings;

import com.gallarix.core.device.properties.model.DeviceProperty;
import com.gallarix.preferences.ConfigPersistenceManager.BooleanConfigKey;
import com.gallarix.settings.SdkConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsChecksTest {
    // Android forwards these moved keys from System/Secure to Global; Robolectric keeps the
    // tables apart, so each setting is written to the table the check reads.

    private Application app;
    private SdkConfig config;
    private final List<DeviceProperty> found = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        config = new SdkConfig(app, app.getSharedPreferences("checks_test", Context.MODE_PRIVATE), null);
    }

    @Test
    public void adbEnabledOnlyWhenSettingIsOne() {
        Settings.System.putString(app.getContentResolver(), Settings.Global.ADB_ENABLED, "1");
        new AdbEnabledCheck(app, config).collect(found);
        assertEquals("1", found.get(0).getValue());
        assertTrue(config.getBoolean(BooleanConfigKey.ADB_ENABLED));
    }

    @Test
    public void developerModeFollowsDevelopmentSettings() {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        new DeveloperModeCheck(app, config).collect(found);
        assertTrue(config.getBoolean(BooleanConfigKey.DEVELOPER_MODE_ENABLED));
    }

    @Test
    public void insecureKeyguardIsReportedAsNoScreenLock() {
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(false);
        new ScreenLockCheck(app, config).collect(found);
        assertEquals("NoScreenLockProtection", found.get(0).getKey());
        assertEquals("true", found.get(0).getValue());
        assertFalse(config.getBoolean(BooleanConfigKey.SCREEN_LOCK_SECURED));
    }
}
