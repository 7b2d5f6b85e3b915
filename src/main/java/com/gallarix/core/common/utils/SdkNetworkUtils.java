/*
 * A network-utilities variant that passes all eleven dependencies unchanged to NetworkUtils. It
 * overrides a single hook. All other behaviour, including the INetworkUtils methods, comes from
 * the parent class.
 */
package com.gallarix.core.common.utils;

import okhttp3.OkHttpClient;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.google.gson.JsonObject;
import com.gallarix.database.BasicThreatDao;
import com.gallarix.http2.DefaultBaseHttpClient;
import com.gallarix.http2.InsecureHttpClient;
import com.gallarix.http2.OkHttpClientWrapper;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.root.ArpTable;

import javax.inject.Inject;
import javax.inject.Provider;

import okhttp3.Interceptor;

public class SdkNetworkUtils extends NetworkUtils {

    @Inject
    public SdkNetworkUtils(Provider<DefaultBaseHttpClient> securedHttpClientProvider,
            Provider<InsecureHttpClient> insecureMtpHttpClientProvider, Provider<OkHttpClientWrapper> defaultMtpHttpClientProvider,
            WifiManager wifiManager, CommonUtils commonUtils, ArpTable arpTable, ConnectivityManager connectivityManager,
            BasicThreatDao basicThreatDao, ConfigPersistenceManager configPersistenceManager,
            Provider<OkHttpClient.Builder> builderProvider, Interceptor networkTrafficInterceptor) {
        super(securedHttpClientProvider, insecureMtpHttpClientProvider, defaultMtpHttpClientProvider, wifiManager,
                commonUtils, arpTable, connectivityManager, basicThreatDao, configPersistenceManager,
                builderProvider, networkTrafficInterceptor);
    }

    /**
     * Replaces the parent's geolocation step with nothing, so connection details built through
     * this hook gain no geolocation fields from it.
     */
    @Override
    protected void addGeoLocationData(JsonObject connectionDetails) {
        return;
    }
}
