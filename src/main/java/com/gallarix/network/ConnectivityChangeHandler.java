/*
 * Reacts to network changes by comparing the connectivity type seen on the previous call with the
 * current one. Every handleNetworkChange call invalidates MITM detection and reports whether the
 * current Wi-Fi is open as a device property. On Wi-Fi it also saves the default gateway. Only
 * when the type differs from the previous one does it dispatch a connectivity event and refresh
 * NetworkUtils with the active NetworkInfo, and on recovery from NETWORK_OFF it notifies the
 * listener. The connectivityType field carries the state between calls and is first set in the
 * constructor.
 */
package com.gallarix.network;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Build;

import com.gallarix.core.common.consts.PropertiesConsts;
import com.gallarix.core.common.utils.ConnectivityType;
import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.core.device.properties.model.DeviceProperty;
import com.gallarix.deviceproperties.DevicePropertiesScheduler;
import com.gallarix.events.DeviceEventSource;
import com.gallarix.log.Log2;
import com.gallarix.log.LogTag;
import com.gallarix.network2.ConnectivityListener;
import com.gallarix.network2.MitmDetectorBase;
import com.gallarix.preferences.ConfigPersistenceManager;

import javax.inject.Inject;

/**
 * Handles (connectivity) changes to network availability including changes to the specific type of network used.
 */
public class ConnectivityChangeHandler {

    private final ConfigPersistenceManager persistenceManager;
    private final NetworkUtils networkUtils;
    private final ConnectivityManager connectivityManager;
    private final MitmDetectorBase wifiMitmManager;
    private final DeviceEventSource localServerService;
    private final ConnectivityListener realTimeReportUtils;
    private final DevicePropertiesScheduler deviceInfoManager;

    /**
     * Type recorded at construction or on the previous handleNetworkChange call; it is compared
     * with a fresh reading to decide whether the type changed.
     */
    private ConnectivityType connectivityType;

    @Inject
    public ConnectivityChangeHandler(ConfigPersistenceManager persistenceManager, NetworkUtils networkUtils,
                                     ConnectivityManager connectivityManager, MitmDetectorBase wifiMitmManager,
                                     DeviceEventSource localServerService, ConnectivityListener realTimeReportUtils,
                                     DevicePropertiesScheduler deviceInfoManager) {
        this.persistenceManager = persistenceManager;
        this.networkUtils = networkUtils;
        this.connectivityManager = connectivityManager;
        this.wifiMitmManager = wifiMitmManager;
        this.localServerService = localServerService;
        this.realTimeReportUtils = realTimeReportUtils;
        this.deviceInfoManager = deviceInfoManager;
        // init our current info
        connectivityType = networkUtils.getConnectivityType();
    }

    /**
     * Reads the connectivityType field, so it must run after handleNetworkChange has refreshed it.
     * Any exception, including one from requireWifiSecurityType, is logged and swallowed, and
     * nothing is reported for that call.
     */
    private void checkUnsecuredWifi() {
        // WifiInfo.SECURITY_TYPE_OPEN exists only from API 31 (S), so older devices report nothing
        // here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return;
        }

        try {
            if (connectivityType == ConnectivityType.WIFI) {
                int wifiSecurityType = networkUtils.requireWifiSecurityType();

                Log2.info(LogTag.WIFI, "Detecting unsecure wifi [wifiSecurityType=" + wifiSecurityType + "]");
                // Only the open security type counts as unsecured; any other type reports false.
                reportUnsecuredWifi(wifiSecurityType == WifiInfo.SECURITY_TYPE_OPEN);
            } else {
                Log2.info(LogTag.WIFI, "Reporting no unsecure wifi since connectivity type is not wifi");

                // Mobile, off or any other non-Wi-Fi type reports an explicit false rather than
                // skipping the report.
                reportUnsecuredWifi(false);
            }
        } catch (Exception ex) {
            Log2.error(LogTag.WIFI, "Problem detecting unsecure wifi", ex);
        }
    }

    /**
     * Example: prev NETWORK_OFF, now WIFI saves the gateway, invalidates detection, checks Wi-Fi,
     * dispatches the event, updates NetworkUtils and notifies the listener. Prev WIFI, now WIFI
     * runs only the first three steps. An exception aborts the remaining steps and is logged.
     */
    public void handleNetworkChange() {
        try {
            // 'save' the previous connectivity type
            ConnectivityType prev = connectivityType;
            // get current connectivity type
            connectivityType = networkUtils.getConnectivityType();

            LogTag tag = LogTag.NETWORK;
            Log2.info(tag, "handling network change from: " + prev + " to: " + connectivityType);

            // save the new default gateway ip
            if (ConnectivityType.WIFI == connectivityType) {
                // The gateway is stored only while on Wi-Fi; other types leave the last saved
                // value in place.
                persistenceManager.setString(
                        ConfigPersistenceManager.StringConfigKey.LAST_WIFI_DEFAULT_GATEWAY_IP,
                        networkUtils.getDefaultGatewayIP()
                );
            }
            // invalidate any MITM detection
            wifiMitmManager.invalidateDetection("onConnectivityChange", null);

            checkUnsecuredWifi();

            // The same type as before, for example moving between two Wi-Fi networks, skips the
            // event, the NetworkUtils update and the restore notification.
            if (connectivityType != prev) {
                // connectivity changed.
                Log2.info(tag, "new connectivity change");
                // dispatch the connectivity change event
                localServerService.dispatchEvent(DeviceEventSource.Event.CONNECTIVITY_CHANGED);
                // update network utils with the new connectivity
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // getActiveNetworkInfo returns null when no network is active, and this same value
                // is passed to the listener below.
                networkUtils.updateConnectivity(networkInfo);
                // notify when network connectivity is restored
                if (isNetworkRestored(prev, connectivityType)) {
                    realTimeReportUtils.onNetworkChanged(networkInfo);
                }
            }
        } catch (Exception ex) {
            Log2.error(LogTag.NETWORK, "error handling network change", ex);
        }
    }

    /**
     * Wraps the flag in a WifiInsecureStatus property with a null third argument and hands it to
     * the scheduler as a one-time job under a fixed name.
     */
    private void reportUnsecuredWifi(boolean unsecured) {
        DeviceProperty property = new DeviceProperty(
                PropertiesConsts.SpecialProperties.WifiInsecureStatus.name(), unsecured, null);

        deviceInfoManager.scheduleOneTime("reportUnsecuredWifiProperty", property);
    }

    /**
     * True only for a move out of NETWORK_OFF, for example NETWORK_OFF to MOBILE. WIFI to MOBILE
     * is a change but not a restore.
     */
    private boolean isNetworkRestored(ConnectivityType prev, ConnectivityType connectivityType) {
        return prev == ConnectivityType.NETWORK_OFF && connectivityType != ConnectivityType.NETWORK_OFF;
    }
}
