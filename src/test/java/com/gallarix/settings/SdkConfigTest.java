package com.gallarix.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import com.gallarix.preferences.ConfigPersistenceManager.BooleanConfigKey;
import com.gallarix.sdk.AppProtectDetectionSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class SdkConfigTest {

    private SharedPreferences preferences;
    private SdkConfig config;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        preferences = context.getSharedPreferences("sdk_config_test", Context.MODE_PRIVATE);
        config = new SdkConfig(context, preferences, null);
    }

    @Test
    public void keysReadTheirDefaultsUntilStored() {
        assertTrue(config.getBoolean(BooleanConfigKey.FIRST_RUN));
        assertFalse(config.getBoolean(SdkConfig.ClearedFlagKey.ROOTING_DATA_CLEARED));
        assertEquals(AppProtectDetectionSettings.BACKGROUND_ALL, config.getSetting(SdkConfig.SettingKey.APPS_DETECTION_SETTINGS));

        config.setSetting(SdkConfig.SettingKey.APPS_DETECTION_SETTINGS, AppProtectDetectionSettings.BACKGROUND_NO_SCANS);
        config.setBoolean(BooleanConfigKey.FIRST_RUN, false);

        SdkConfig reread = new SdkConfig(RuntimeEnvironment.getApplication(), preferences, null);
        assertEquals(AppProtectDetectionSettings.BACKGROUND_NO_SCANS, reread.getSetting(SdkConfig.SettingKey.APPS_DETECTION_SETTINGS));
        assertFalse(reread.getBoolean(BooleanConfigKey.FIRST_RUN));
    }
}
