package com.gallarix.applist;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.core.device.properties.model.DeviceProperty;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.root.SecurityChecker;

import javax.inject.Inject;

/**
 * SecurityChecker variant that only produces a user-agent string describing the host app.
 */
public class HostUserAgentProvider extends SecurityChecker {

    @Inject
    public HostUserAgentProvider(Context context, ConnectivityManager connectivityManager, ConfigPersistenceManager persistenceManager, PackageManager pckMgr, CommonUtils commonUtils, NetworkUtils networkUtils) {
        super(context, connectivityManager, persistenceManager, pckMgr, commonUtils, networkUtils);
    }

    /**
     * Property updates are ignored by this variant.
     */
    @Override
    public void processProperty(DeviceProperty property) {
        // Do nothing
    }

    /**
     * The argument goes into the host_package field unchanged. The host name and version come from
     * the running application.
     */
    @Override
    protected String resolveProperty(String propertyName) {
        return "sbm-sdk/4.2.0.8382" +
                " (host_package:" + propertyName +
                "; host_name:" + context.getApplicationInfo().name +
                ";" + " host_version:" + commonUtils.getApplicationVersion() +
                "; version_code:402008382;)";
    }
}
