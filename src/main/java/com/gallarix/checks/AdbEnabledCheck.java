/*
 * Reads the ADB system setting, adds it to the results collection as a raw string property, and
 * stores whether it equals "1" as a boolean preference. Any exception from the read, the add or
 * the store is logged and swallowed, so collect never throws and may leave the collection
 * unchanged.
 */
package com.gallarix.checks;

import android.content.Context;
import android.provider.Settings;

import com.gallarix.core.device.properties.model.DeviceProperty;
import com.gallarix.log.Log2;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.preferences.ConfigPersistenceManager.BooleanConfigKey;
import com.gallarix.properties.DevicePropertyCollector;

import java.util.Collection;

import javax.inject.Inject;

public class AdbEnabledCheck implements DevicePropertyCollector {

    private final Context context;
    private final ConfigPersistenceManager persistenceManager;

    @Inject
    public AdbEnabledCheck(Context context, ConfigPersistenceManager persistenceMgr) {
        this.context = context;
        persistenceManager = persistenceMgr;
    }

    @Override
    public void collect(Collection<DeviceProperty> results) {
        // A missing setting is added with a null value and stored as false, because
        // "1".equals(null) is false.
        try {
            final String value = Settings.System.getString(context.getContentResolver(), Settings.Global.ADB_ENABLED);
            results.add(new DeviceProperty("Settings.System.ADB_ENABLED:", value, null));
            final boolean adbEnabled = "1".equals(value);
            persistenceManager.setBoolean(BooleanConfigKey.ADB_ENABLED, adbEnabled);
        } catch (Exception e) {
            Log2.error("Error while checking adb enabled", e);
        }
    }

    @Override
    public String getName() {
        return "ADB-ENABLED";
    }
}
