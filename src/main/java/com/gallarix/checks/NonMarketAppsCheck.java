/*
 * Records the legacy install-from-unknown-sources setting as a raw string property and stores
 * whether it equals "1" as a boolean preference. Any exception is logged and swallowed.
 */
package com.gallarix.checks;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.gallarix.core.device.properties.model.DeviceProperty;
import com.gallarix.log.Log2;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.preferences.ConfigPersistenceManager.BooleanConfigKey;
import com.gallarix.properties.DevicePropertyCollector;

import java.util.Collection;

import javax.inject.Inject;

public class NonMarketAppsCheck implements DevicePropertyCollector {

    private final Context context;
    private final ConfigPersistenceManager persistenceManager;

    @Inject
    public NonMarketAppsCheck(Context context, ConfigPersistenceManager persistenceMgr) {
        this.context = context;
        persistenceManager = persistenceMgr;
    }

    @Override
    public void collect(Collection<DeviceProperty> results) {
        try {
            String value = Settings.System.getString(context.getContentResolver(), "install_non_market_apps");
            // On API level 26 (Android O) and later, the value read is replaced with "0". Those
            // devices therefore always report "0" and store false, whatever the setting holds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                value = "0";
            }
            results.add(new DeviceProperty("Settings.System.INSTALL_NON_MARKET_APPS:", value, null));
            // On older releases, a missing setting is added with a null value and stored as false.
            final boolean nonMarketAppsEnabled = "1".equals(value);
            persistenceManager.setBoolean(BooleanConfigKey.SETTINGS_SYSTEM_INSTALL_NON_MARKET_APPS_ENABLED, nonMarketAppsEnabled);
        } catch (Exception e) {
            Log2.error("Error while checking INSTALL_NON_MARKET_APPS", e);
        }
    }

    @Override
    public String getName() {
        return "NON_MARKET_APPS";
    }
}
