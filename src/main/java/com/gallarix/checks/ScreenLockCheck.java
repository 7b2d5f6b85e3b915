/*
 * Checks whether the keyguard is secured, stores the answer as a preference, and adds its inverse
 * to the results as the no-screen-lock threat.
 */
package com.gallarix.checks;

import android.app.KeyguardManager;
import android.content.Context;

import com.gallarix.core.common.consts.PropertiesConsts.DeviceThreatType;
import com.gallarix.core.device.properties.model.DeviceProperty;
import com.gallarix.log.Log2;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.preferences.ConfigPersistenceManager.BooleanConfigKey;
import com.gallarix.properties.DevicePropertyCollector;

import java.util.Collection;

import javax.inject.Inject;

public class ScreenLockCheck implements DevicePropertyCollector {

    private final Context context;
    private final ConfigPersistenceManager persistenceManager;

    @Inject
    public ScreenLockCheck(Context context, ConfigPersistenceManager persistenceMgr) {
        this.context = context;
        persistenceManager = persistenceMgr;
    }

    /**
     * Starts as true; a missing KeyguardManager or an unsecured keyguard sets false. An exception
     * from the lookup or the check leaves true, so such a failure reports the lock as secured. The
     * store runs on every call after the try, so an exception thrown by setBoolean itself reaches
     * the caller.
     */
    public boolean isScreenLockSecured() {
        boolean isScreenLockSecured = true;
        try {
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (km == null || !km.isKeyguardSecure()) {
                isScreenLockSecured = false;
            }
        } catch (Exception e) {
            Log2.warning("isScreenLockSecured execution problem", e);
        }
        persistenceManager.setBoolean(BooleanConfigKey.SCREEN_LOCK_SECURED, isScreenLockSecured);
        return isScreenLockSecured;
    }

    @Override
    public void collect(Collection<DeviceProperty> results) {
        boolean notSecured = !isScreenLockSecured();
        results.add(new DeviceProperty(DeviceThreatType.NoScreenLockProtection.name(), notSecured, null));
    }

    @Override
    public String getName() {
        return "SCREEN-LOCK";
    }
}
