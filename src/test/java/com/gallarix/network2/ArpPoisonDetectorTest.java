package com.gallarix.network2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.gallarix.applist.HostUserAgentProvider;
import com.gallarix.core.common.utils.SdkNetworkUtils;
import com.gallarix.database2.AppDatabaseManager;
import com.gallarix.json.JsonConverter;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.root.ArpTable;
import com.gallarix.settings.SdkConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ArpPoisonDetectorTest {

    /** The device's ARP table as the test sets it: IP -> MAC. */
    private final Map<String, String> arpEntries = new HashMap<>();
    private ArpPoisonDetector detector;
    private SdkConfig config;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("aa:aa:aa:aa:aa:aa");
        shadowOf(info).setSSID("\"home\"");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0101A8C0; // 192.168.1.1
        shadowOf(wifi).setDhcpInfo(dhcp);

        config = new SdkConfig(app, app.getSharedPreferences("sdk", 0), null);
        ArpTable arpTable = new ArpTable(new AppDatabaseManager(app, () -> null).getDeviceDao()) {
            @Override
            public String lookupMac(String ip) {
                return arpEntries.get(ip);
            }
        };
        detector = new ArpPoisonDetector(wifi, new HostUserAgentProvider(app, cm, config, app.getPackageManager(), null, null),
                arpTable, config, new SdkNetworkUtils(null, null, null, wifi, null, arpTable, cm, null, config, null, null),
                new JsonConverter());
    }

    @Test
    public void gatewayMacFromAnotherVendorIsPoisoning() {
        arpEntries.put("192.168.1.1", "11:22:33:44:55:66");
        assertFalse(detector.checkArpPoison().first); // first sighting is the baseline

        arpEntries.put("192.168.1.1", "11:22:33:99:99:99");
        assertFalse(detector.checkArpPoison().first); // same vendor prefix is tolerated

        arpEntries.put("192.168.1.1", "de:ad:be:ef:00:01");
        assertTrue(detector.checkArpPoison().first);
    }

    @Test
    public void staleBaselineIsReplacedByTheCurrentRecord() throws Exception {
        config.setLong(ConfigPersistenceManager.LongConfigKey.ARP_RECORD_LIFETIME_MILLIS, 1000);
        arpEntries.put("192.168.1.1", "11:22:33:44:55:66");
        detector.checkArpPoison();
        Thread.sleep(1100);
        assertFalse(detector.checkArpPoison().first); // too old to compare; the current record becomes the baseline

        arpEntries.put("192.168.1.1", "de:ad:be:ef:00:01");
        assertTrue(detector.checkArpPoison().first);
    }

    @Test
    public void highSensitivityReportsSameVendorChange() {
        config.setBoolean(ConfigPersistenceManager.BooleanConfigKey.IS_ARP_HIGH_SENSITIVITY, true);
        arpEntries.put("192.168.1.1", "11:22:33:44:55:66");
        detector.checkArpPoison();

        arpEntries.put("192.168.1.1", "11:22:33:99:99:99");
        assertTrue(detector.checkArpPoison().first);
    }
}
