/*
 * Reports whether the data partition is encrypted by running getprop for the crypto state and
 * reading the first line of its output. The result is saved as a preference and, inverted, added
 * to the results as the data-not-encrypted threat.
 */
package com.gallarix.checks;

import com.gallarix.core.common.consts.PropertiesConsts.DeviceThreatType;
import com.gallarix.core.device.properties.model.DeviceProperty;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.preferences.ConfigPersistenceManager.BooleanConfigKey;
import com.gallarix.properties.DevicePropertyCollector;
import com.gallarix.log.Log2;
import com.gallarix.sysprops.SystemPropertyScanner;
import com.gallarix.io.IoUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Collection;

import javax.inject.Inject;

public class DataEncryptionCheck implements DevicePropertyCollector {

    private final ConfigPersistenceManager persistenceManager;
    private final SystemPropertyScanner propertiesUtils;

    @Inject
    public DataEncryptionCheck(ConfigPersistenceManager persistenceMgr, SystemPropertyScanner propertiesUtil) {
        persistenceManager = persistenceMgr;
        propertiesUtils = propertiesUtil;
    }

    /**
     * A first line of "encrypted", in any case and with surrounding spaces, gives true; any other
     * text, for example "unencrypted", gives false. If the process prints nothing, readLine
     * returns null and the call on it throws. The exception is caught, so the value read from the
     * preference is returned unchanged.
     */
    public boolean isDataEncrypted() {
        Process getPropProcess = null;
        BufferedReader reader = null;
        boolean res = true;
        try {
            // Falls back to the last stored result if the state can't be read
            res = persistenceManager.getBoolean(BooleanConfigKey.DATA_FOLDER_ENCRYPTED);
            getPropProcess = Runtime.getRuntime().exec("getprop ro.crypto.state");
            reader = new BufferedReader(new InputStreamReader(getPropProcess.getInputStream()));
            res = reader.readLine().trim().equalsIgnoreCase("encrypted");
            persistenceManager.setBoolean(BooleanConfigKey.DATA_FOLDER_ENCRYPTED, res);
        } catch (Exception e) {
            Log2.error("isDataEncrypted execution problem", e);
        } finally {
            // The process and the reader are released on both the success path and the failure
            // path.
            propertiesUtils.destroyProcess(getPropProcess);
            IoUtils.closeQuietly(reader);
        }
        return res;
    }


    @Override
    public void collect(Collection<DeviceProperty> results) {
        boolean isEncrypted = isDataEncrypted();
        boolean notEncrypted = !isEncrypted;

        results.add(new DeviceProperty(DeviceThreatType.DataNotEncrypted.name(), notEncrypted, null));
    }

    @Override
    public String getName() {
        return "DATA-ENCRYPTED";
    }
}
