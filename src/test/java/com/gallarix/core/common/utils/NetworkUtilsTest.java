package com.gallarix.core.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.settings.SdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    @Test
    public void cellularQualifiesForMitmCheckOnlyWhenConfigured() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        SdkConfig config = new SdkConfig(context, context.getSharedPreferences("sdk", 0), null);
        NetworkUtils networkUtils = new SdkNetworkUtils(null, null, null, null, null, null, cm, null, config, null, null);

        assertFalse(networkUtils.canCheckMitm());
        config.setBoolean(ConfigPersistenceManager.BooleanConfigKey.MITM_ON_CELLULAR_ENABLED, true);
        assertTrue(networkUtils.canCheckMitm());
    }
}
