package com.gallarix.rootdetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.gallarix.core.common.utils.RootDetectionState;
import com.gallarix.preferences.ConfigPersistenceManager.StringConfigKey;
import com.gallarix.settings.SdkConfig;
import com.gallarix.testing.PlainTextCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RootDetectionManagerTest {

    private static SdkConfig config() {
        Application app = RuntimeEnvironment.getApplication();
        return new SdkConfig(app, app.getSharedPreferences("root_state_test", Context.MODE_PRIVATE), PlainTextCipher.INSTANCE);
    }

    @Test
    public void stateIsKeptAcrossInstancesAndEitherRootedStateCountsAsRooted() {
        RootDetectionManager manager = new RootDetectionManager(config(), null);
        assertFalse(manager.isRooted());

        manager.setState(RootDetectionState.RootedNonCommunity);
        RootDetectionManager reread = new RootDetectionManager(config(), null);
        assertEquals(RootDetectionState.RootedNonCommunity, reread.getState());
        assertTrue(reread.isDeviceRooted());

        reread.updateState(RootDetectionState.Normal);
        assertFalse(manager.isRooted());
    }

    @Test
    public void unknownStoredStateReadsAsNormal() {
        SdkConfig config = config();
        config.setString(StringConfigKey.ROOT_DETECTION_STATE, "Rooted");
        assertEquals(RootDetectionState.Normal, new RootDetectionManager(config, null).getState());
    }
}
