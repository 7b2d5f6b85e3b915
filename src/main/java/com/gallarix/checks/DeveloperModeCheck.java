/*
 * Reads whether developer options are enabled and stores the answer as a boolean preference.
 * collect adds nothing to the results collection. Any exception from the settings read or the
 * store is logged and swallowed.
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

public class DeveloperModeCheck implements DevicePropertyCollector {

    private final Context context;
    private final ConfigPersistenceManager persistenceManager;

    @Inject
    public DeveloperModeCheck(Context context, ConfigPersistenceManager persistenceMgr) {
        this.context = context;
        persistenceManager = persistenceMgr;
    }

    /**
     * A missing setting defaults to 0 and so reads as disabled. Any non-zero value, not only 1,
     * counts as enabled.
     */
    private boolean isDeveloperModeEnabled() {
        return Settings.Secure.getInt(context.getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED , 0) != 0;
    }

    /**
     * Callers see the outcome only through the stored preference.
     */
    @Override
    public void collect(Collection<DeviceProperty> results) {
        try {
            final boolean devModeEnabled = isDeveloperModeEnabled();
            persistenceManager.setBoolean(BooleanConfigKey.DEVELOPER_MODE_ENABLED, devModeEnabled);
        } catch (Exception e) {
            Log2.error("Error while detecting developer mode",e);
        }
    }

    @Override
    public String getName() {
        return "DEVELOPER-MODE";
    }
}
