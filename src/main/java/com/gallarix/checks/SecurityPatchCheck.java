/*
 * Flags the security patch as out of date when the count that DateMonthCalculator.monthsUntil
 * returns for the patch date exceeds a stored limit. collect reads the limit preference first and
 * skips the check entirely when it is negative; otherwise it reads the patch property, parses it
 * and compares. A successful comparison is both added to the collection and stored as a
 * preference. A parse failure adds a "false" string with the raw patch text as third argument, and
 * a missing property adds nothing.
 */
package com.gallarix.checks;

import com.gallarix.core.common.consts.PropertiesConsts.DeviceThreatType;
import com.gallarix.core.device.properties.model.DeviceProperty;
import com.gallarix.log.Log2;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.preferences.ConfigPersistenceManager.BooleanConfigKey;
import com.gallarix.preferences.ConfigPersistenceManager.IntConfigKey;
import com.gallarix.properties.DevicePropertyCollector;
import com.gallarix.sysprops.SystemPropertyScanner;
import com.gallarix.util.DateMonthCalculator;
import com.gallarix.text.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;

public class SecurityPatchCheck implements DevicePropertyCollector {

    private final ConfigPersistenceManager persistenceManager;
    private final SystemPropertyScanner propertiesUtils;
    private final DateMonthCalculator utcTimeUtil;

    @Inject
    public SecurityPatchCheck(ConfigPersistenceManager persistenceMgr, SystemPropertyScanner propertiesUtil, DateMonthCalculator utcTimeUtil) {
        persistenceManager = persistenceMgr;
        propertiesUtils = propertiesUtil;
        this.utcTimeUtil = utcTimeUtil;
    }

    @Override
    public void collect(Collection<DeviceProperty> deviceFlagsCollection) {
        int allowed = persistenceManager.getInt(IntConfigKey.SECURITY_PATCH_MAX_DATE_ALLOWED);
        // A negative limit disables the check: nothing is read, added or stored.
        if(allowed < 0)
            return;

        DeviceProperty result = null;
        String lastSecurityUpdate = propertiesUtils.readSystemProperty("ro.build.version.security_patch");
        if (StringUtils.isNotEmpty(lastSecurityUpdate)) {

            String name = DeviceThreatType.SecurityPatchNotUpdated.name();
            boolean isNotUpdated = true;
            try {
                Log2.info(String.format("Last security update: %s", lastSecurityUpdate));
                Date securityUpdateDate = parseDate(lastSecurityUpdate);
                int passed = utcTimeUtil.monthsUntil(securityUpdateDate);
                // The comparison is strictly greater, so a count equal to the limit still counts
                // as updated. For example, with a limit of 3, a count of 3 passes and 4 fails.
                isNotUpdated = passed > allowed;

                result = new DeviceProperty(name, isNotUpdated, null);

                // Stored only on success, so a parse failure leaves the previously stored value in
                // place.
                persistenceManager.setBoolean(BooleanConfigKey.SECURITY_PATCH_UPDATED, !isNotUpdated);
            } catch (Exception e) {
                result = new DeviceProperty(name, Boolean.toString(false), lastSecurityUpdate);
                Log2.warning("security patch parsing problem", e);
            }
        } else {
            Log2.info("security patch is not found");
        }

        if (result != null) {
            deviceFlagsCollection.add(result);
        }
    }

    /**
     * Lenient parsing means "2021-13-01" rolls over to the next year instead of throwing, and text
     * after the date is ignored.
     */
    private Date parseDate(String dateString) throws ParseException {
        Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dateString);
        if (date == null) {
            throw new NullPointerException("Couldn't parse date: " + dateString);
        }
        return date;
    }

    @Override
    public String getName() {
        return "SECURITY-PATCH";
    }
}
