/*
 * Detects whether SELinux enforces by running id under another security context with runcon and
 * reading the first line of its error output. The result is stored as a preference. Its inverse is
 * added to the results as a "true" or "false" string under the non-enforcing threat.
 */
package com.gallarix.checks;

import com.gallarix.core.common.consts.PropertiesConsts.DeviceThreatType;
import com.gallarix.core.device.properties.model.DeviceProperty;
import com.gallarix.log.Log2;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.preferences.ConfigPersistenceManager.BooleanConfigKey;
import com.gallarix.properties.DevicePropertyCollector;
import com.gallarix.sysprops.SystemPropertyScanner;
import com.gallarix.io.IoUtils;
import com.gallarix.text.StringUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Collection;

import javax.inject.Inject;

public class SelinuxCheck implements DevicePropertyCollector {

    private final ConfigPersistenceManager persistenceManager;
    private final SystemPropertyScanner propertiesUtils;

    @Inject
    public SelinuxCheck(ConfigPersistenceManager persistenceMgr, SystemPropertyScanner propertiesUtil) {
        persistenceManager = persistenceMgr;
        propertiesUtils = propertiesUtil;
    }

    /**
     * Only a non-empty first error line changes the result and the stored preference. The result
     * is enforcing when that line contains "permission denied" in any case, and not enforcing for
     * any other error text, e.g. a missing-command message.
     */
    private boolean isSelinuxEnforcing() {
        Process p = null;
        BufferedReader reader = null;
        boolean res = true;
        try {
            // Falls back to the last stored result if nothing is detected
            res = persistenceManager.getBoolean(BooleanConfigKey.SE_LINUX_ENFORCING);
            // Switching to another context is denied when SELinux enforces
            String runconCmd = "runcon u:r:netd:s0 id";
            p = Runtime.getRuntime().exec(runconCmd);
            // The process has exited before its error stream is read, and only the first line of
            // that stream is inspected.
            p.waitFor();

            reader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
            String errorLine = reader.readLine();
            if (StringUtils.isNotEmpty(errorLine)) {
                res = errorLine.trim().toLowerCase().contains("permission denied");
                persistenceManager.setBoolean(BooleanConfigKey.SE_LINUX_ENFORCING, res);
            }
        } catch (Exception e) {
            Log2.error("isSELinuxEnforcing execution problem", e);
        } finally {
            // The process and the reader are released whether the command succeeded, failed or
            // threw.
            propertiesUtils.destroyProcess(p);
            IoUtils.closeQuietly(reader);
        }
        return res;
    }

    @Override
    public void collect(Collection<DeviceProperty> results) {
        boolean isSELinuxEnforcing = isSelinuxEnforcing();
        boolean isSELinuxNonEnforcing = !isSELinuxEnforcing;

        results.add(new DeviceProperty(DeviceThreatType.SELinuxNonEnforcing.name(), Boolean.toString(isSELinuxNonEnforcing), null));
    }

    @Override
    public String getName() {
        return "SELinux";
    }
}
