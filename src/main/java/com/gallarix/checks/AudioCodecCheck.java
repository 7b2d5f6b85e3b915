/*
 * Flags a device as exposed to the audio codec threat when it looks like a Qualcomm or MediaTek
 * platform and its security patch date is earlier than a fixed cutoff. collect calls
 * isAudioCodecVulnerable, which first looks for chipset evidence and only then reads and compares
 * the patch date. The evidence is a vendor library file, values already in the results collection,
 * or MediaTek system properties. The boolean is both added to the collection and stored as a
 * preference. Because values added by earlier collectors are searched, the outcome can depend on
 * what was collected before this one.
 */
package com.gallarix.checks;

import com.gallarix.core.common.consts.PropertiesConsts.DeviceThreatType;
import com.gallarix.core.device.properties.model.DeviceProperty;
import com.gallarix.log.Log2;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.preferences.ConfigPersistenceManager.BooleanConfigKey;
import com.gallarix.properties.DevicePropertyCollector;
import com.gallarix.sysprops.SystemPropertyScanner;
import com.gallarix.text.StringUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;

public class AudioCodecCheck implements DevicePropertyCollector {

    /**
     * The comparison uses "before", so a patch dated exactly on this day does not count as old.
     */
    private static final String STOCK_SECURITY_PATCH_LEVEL = "2021-11-01";
    private static final String QUALCOMM_LIB_PATH = "/vendor/lib/libadsprpc.so";
    private static final String QUALCOMM_LIB_PATH_64 = "/vendor/lib64/libadsprpc.so";
    private static final String MEDIATEK_PLATFORM_PROPERTY = "ro.mediatek.platform";
    private static final String VENDOR_MEDIATEK_PLATFORM_PROPERTY = "ro.vendor.mediatek.platform";
    private static final String VENDOR_MEDIATEK_RELEASE_PROPERTY = "ro.vendor.mediatek.version.release";

    private final SystemPropertyScanner propertiesUtils;
    private final ConfigPersistenceManager persistenceManager;

    @Inject
    public AudioCodecCheck(SystemPropertyScanner propertiesUtil, ConfigPersistenceManager persistenceMgr) {
        propertiesUtils = propertiesUtil;
        persistenceManager = persistenceMgr;
    }

    /**
     * Returns true on the first hit. A hit is a Qualcomm library file on disk, or any property
     * value in the collection containing "qualcomm" or "qcom" in any case; for example, "QCOM"
     * lowercases to "qcom". Null and empty values are skipped.
     */
    private boolean hasQualcommProperty(Collection<DeviceProperty> results) {
        if (hasQualcommLibrary()) {
            return true;
        }
        for (DeviceProperty prop : results) {
            String value = prop.getValue();
            if (StringUtils.isNotEmpty(value)) {
                value = value.toLowerCase();
                if ((value.contains("qualcomm")) || (value.contains("qcom"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isAudioCodecVulnerable(Collection<DeviceProperty> results) {
        if ((hasQualcommProperty(results)) || (hasMediatekPlatform())) {
            return isSecurityPatchOld();
        }
        return false;
    }

    /**
     * A missing, empty or unparseable patch string yields false, so failing input never flags the
     * device. Example: "2021-10-05" is before "2021-11-01" and returns true, while "2021-11-01"
     * itself returns false.
     */
    private boolean isSecurityPatchOld() {
        try {
            String lastSecurityUpdate = propertiesUtils.readSystemProperty("ro.build.version.security_patch");
            if (StringUtils.isNotEmpty(lastSecurityUpdate)) {
                Log2.info(String.format("Last security update: %s", lastSecurityUpdate));
                return parseDate(lastSecurityUpdate).before(parseDate(STOCK_SECURITY_PATCH_LEVEL));
            }
        } catch (Exception e) {
            Log2.error("Error while checking security patch", e);
        }
        return false;
    }

    @Override
    public void collect(Collection<DeviceProperty> deviceFlagsCollection) {
        boolean isVulnerable = isAudioCodecVulnerable(deviceFlagsCollection);
        deviceFlagsCollection.add(new DeviceProperty(DeviceThreatType.AudioCodecCVE.name(), isVulnerable, null ));
        persistenceManager.setBoolean(BooleanConfigKey.HAS_AUDIO_CODEC, isVulnerable);
    }

    /**
     * Reads the three properties in order and stops at the first value that starts with "mt" in
     * any case, such as "MT6765".
     */
    private boolean hasMediatekPlatform() {
        String[] props = new String[] { MEDIATEK_PLATFORM_PROPERTY, VENDOR_MEDIATEK_PLATFORM_PROPERTY, VENDOR_MEDIATEK_RELEASE_PROPERTY };
        for (String prop : props) {
            String platform = propertiesUtils.readSystemProperty(prop);
            if ((StringUtils.isNotEmpty(platform)) && (platform.toLowerCase().startsWith("mt"))) {
                Log2.info("found mediatek " + prop + " : " + platform);
                return true;
            }
        }
        return false;
    }

    @Override
    public String getName() {
        return "AUDIO_CODEC";
    }

    /**
     * SimpleDateFormat is lenient by default, so an out-of-range string like "2021-13-01" rolls
     * over to the next year instead of failing. Text after the date is ignored by parse.
     */
    private Date parseDate(String dateString) throws ParseException {
        Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dateString);
        if (date == null) {
            throw new NullPointerException("Couldn't parse date: " + dateString);
        }
        return date;
    }

    private boolean hasQualcommLibrary() {
        String[] paths = {QUALCOMM_LIB_PATH, QUALCOMM_LIB_PATH_64};
        for (String path : paths) {
            File lib = new File(path);
            if (lib.exists()) {
                Log2.info("found qualicomm lib in: " + path);
                return true;
            }
        }

        return false;
    }
}
