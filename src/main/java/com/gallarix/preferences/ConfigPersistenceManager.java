/*
 * Keeps the app's typed configuration and detection state on top of the inherited preference
 * storage, and adds small helpers for files in the app's private files directory. Each of the four
 * key enums pairs a stored name with a default, and the inherited typed reads and writes take
 * these Key2 constants. applyConfiguration walks every constant of every enum and looks its stored
 * name up in a map of string values. It parses each value found to the enum's type, adds the name
 * to the caller's set when the value differs from what was stored, and writes it. The
 * IPersistenceManagerDex accessors each map one method onto one key, and the abstract queries are
 * left to subclasses.
 */
package com.gallarix.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallarix.core.common.utils.IPersistenceManagerDex;
import com.gallarix.core.model.Detections;
import com.gallarix.io.IoUtils;
import com.gallarix.log.Log2;
import com.gallarix.root.TextCipher;
import com.gallarix.util.Preconditions2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Internal SharedPreferences based configuration.
 * NOTE: Every value stored here should have a clear default value.
 *
 * To add a new entry, add a new key-value pair to one of the Key2 enums, e.g. BooleanConfigKey.
 */
public abstract class ConfigPersistenceManager extends EncryptedPreferences
        implements IPersistenceManagerDex {


    /**
     * String configuration keys and their default values.
     */
    public enum StringConfigKey implements Key2<String> {
        // Crypto
        YARA_RULES_ENCRYPTION_KEY("yara_rules_encryption_key", null),
        /**
         * A null default here differs from the empty-string defaults of the next two keys;
         * applyConfiguration never stores null, it stores "" in its place.
         */
        REGISTRATION_ID_KEY("registration_id", null),
        ODD_VERSION_KEY("odd_version", ""),
        LATEST_HMS_TOKEN("latest_hms_token", ""),
        // Root
        ROOT_DETECTION_CAUSE("ROOT_DETECTION_CAUSE", null),
        DEX_KEYS("dex_keys", null),
        // MITM
        EXTERNAL_MITM_SITES("external_sites", null),
        /**
         * The default is a single string holding a JSON-style array, kept as text; entries such as
         * " CM " and ".CM." keep their surrounding spaces and dots inside the string.
         */
        UNOFFICIAL_ROMS_LIST("unofficial_rom_list",
                "[\"AOSP\",\"aosp\" ,\"lineage\", \"Cyanogen\", \" CM \", \".CM.\", \"paranoid\", \"Resurrection Remix\", \"dirtyunicorn\",\"dirty unicorn\",\"dirty_unicorn\",\"dirtycorn\",\"miui\",\"ominrom\",\"omni\",\"SlimROMs\",\"Ubuntu\", \"aokp\",\"carbon\",\"pac-rom\",\"cataclysm\",\"xenonhd\",\"blisspop\",\"euphoiria\",\"euphoriaos\",\"euphoria_os\", \"viper\",\"xosp\",\"Flyme\",\"copperheados\", \"copperhead_os\"]"),
        /**
         * Same form as the list above: one string of JSON-style array text, here holding
         * package-name prefixes.
         */
        UNOFFICIAL_ROM_PACKAGE_LIST("unofficial_rom_package_list",
                "[\"com.aosp\" ,\"com.lineage\", \"com.cyanogen\", \"com.cm\", \"com.paranoid\", \"com.dirtyunicorn\",\"com.dirty_unicorn\",\"com.dirtycorn\", \"com.miui\",\"com.ominrom\",\"com.omni\",\"com.aokp\",\"com.carbon\",\"com.pac-rom\",\"com.cataclysm\",\"com.xenonhd\",\"com.blisspop\",\"com.euphoiria\",\"com.euphoriaos\",\"com.euphoria_os\",\"com.viper\",\"com.xosp\",\"com.flyme\",\"com.copperheados\",\"com.copperhead_os\"]"),
        AWS_ODD_BUCKET_NAME("aws_odd_bucket_name", null),
        /**
         * "{}" is the text of an empty JSON object, so this key starts as an empty map rather than
         * null.
         */
        YARA_FILES_LAST_MODIFIED_MAP("yara_files_last_modified_map", "{}"),
        VERITY_MODE_LAST_VALUE("veritymode_last_value", null),
        ROOT_DETECTION_STATE("ROOT_DETECTION_STATE", null),
        LAST_WIFI_DEFAULT_GATEWAY_IP("LAST_WIFI_DEFAULT_GATEWAY_IP", ""),
        LAST_CONNECTED_WIFI_NETWORKS("LAST_CONNECTED_WIFI_NETWORKS", null);

        /**
         * Stored preference name, looked up in the map given to applyConfiguration; no name
         * repeats across the four enums.
         */
        private final String key;
        /**
         * May be null for several constants, so getDefault can return null for this enum.
         */
        private final String defaultValue;

        StringConfigKey(String key, String defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public String getDefault() {
            return defaultValue;
        }
    }

    /**
     * Boolean keys. Only FIRST_RUN, SECURITY_PATCH_UPDATED, SE_LINUX_ENFORCING and
     * DATA_FOLDER_ENCRYPTED default to true; every other constant defaults to false.
     */
    public enum BooleanConfigKey implements Key2<Boolean> {
        // General
        FIRST_RUN("FIRST_RUN", true),
        /**
         * applyConfiguration sets this to true at the end of every call, even if the map held a
         * different value for it.
         */
        HAS_DEVICE_CONFIGURATION("HAS_DEVICE_CONFIGURATION", false),
        FIRST_SCAN_COMPLETED("FIRST_SCAN_COMPLETED", false),
        // MITM
        MITM_CHECK_EXTERNAL_SITES("mitm_check_external_sites", false),
        MITM_CHECK_SELF_REDIRECT("mitm_check_self_redirect", false),
        MITM_ON_CELLULAR_ENABLED("mitm_on_cellular_enabled", false),
        TLS_DOWNGRADE_ENABLED("tls_downgrade_enabled", false),
        UNOFFICIAL_ROM_DETECTION_ENABLED("unofficial_rom_detection_enabled", false),
        BULK_INSTALLATION_ALERT_ENABLED("bulk_installation_alert_enabled", false),
        HAS_AUDIO_CODEC("HAS_AUDIO_CODEC", false),

        SCAN_ROGUE_ACCESS_POINT("scan_rogue_access_point", false),
        //apk filtering
        SPLIT_APK_SHOULD_FILTER_CONFIG("split_apk_should_filter_config", false),
        // Root
        SHOULD_DETECT_ROOT_ADVANCED("should_detect_root_advanced", false),
        SHOULD_DETECT_ARP_POISONING("should_detect_arp_poisoning", false),
        IS_ARP_HIGH_SENSITIVITY("is_arp_high_sensitivity",false),
        DM_VERITY_ON("dm_verity_on", false),
        DM_VERITY_CHANGED("dm_verity_changed", false),
        VERITY_MODE_SKIP_VERITY_MODE_PROP("veritymode_skip_prop", false),
        /**
         * Because the default is false, isContainPreviousDmVerityStatus checks whether a value was
         * ever stored here.
         */
        DM_VERITY_PERVIOUS_STATUS("dm_verity_pervious_status", false),
        RW_PARTITION_EXISTS("rw_partition_exists", false),
        ROOT_UNIX_SOCKET("root_unix_socket", false),
        ROOT_SYSTEM_PROPERTY("root_system_property", false),
        MAGISK_HIDE_DETECTED("magisk_hide_detected", false),
        ROOT_MOUNTED_CHANGED("root_mounted_changed", false),
        SU_FILE_FOUND("su_file_found", false),
        ROOT_STATE_WAS_RESET("ROOT_STATE_WAS_RESET", false),
        DM_VERITY_ROOT_STATE_WAS_RESET("DM_VERITY_ROOT_STATE_WAS_RESET", false),
        // Device TF
        DEVELOPER_MODE_ENABLED("developer_mode_enabled", false),
        ADB_ENABLED("ADB_ENABLED", false),
        SETTINGS_SYSTEM_INSTALL_NON_MARKET_APPS_ENABLED("settings_system_install_non_market_apps_enabled", false),
        SECURITY_PATCH_UPDATED("security_patch_updated", true),
        SE_LINUX_ENFORCING("se_linux_enforcing", true),
        SCREEN_LOCK_SECURED("screen_lock_secured", false),
        DATA_FOLDER_ENCRYPTED("data_folder_encrypted", true);

        private final String key;
        /**
         * Kept as a primitive, so getDefault autoboxes it and never returns null.
         */
        private final boolean defaultValue;

        BooleanConfigKey(String key, boolean defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public Boolean getDefault() {
            return defaultValue;
        }
    }

    /**
     * Long keys. Defaults built with TimeUnit are in milliseconds, unlike IntConfigKey, whose TTL
     * and validity times are in minutes.
     */
    public enum LongConfigKey implements Key2<Long> {
        // client configuration
        MITM_SCHEDULE_INTERVAL("mitm_schedule_interval", TimeUnit.MINUTES.toMillis(15)),
        MITM_CONNECTIVITY_GRACE_PERIOD("mitm_connectivity_grace_period", TimeUnit.MINUTES.toMillis(15)),
        /**
         * System.currentTimeMillis() runs once, when the enum class is initialised, so this
         * default is that moment and stays fixed for the rest of the process.
         */
        MITM_CONNECTIVITY_CHANGE_TIMESTAMP("mitm_connectivity_change_timestamp", System.currentTimeMillis()),
        /**
         * One day, which is 86,400,000 ms.
         */
        ARP_RECORD_LIFETIME_MILLIS("arp_record_lifetime_millis", TimeUnit.DAYS.toMillis(1)),

        // policy
        POLICY_LAST_MODIFIED("policy_last_modified", -1),
        POLICY_LAST_DOWNLOADED("policy_last_downloaded", -1),
        // bulk-mode check time
        BULK_MODE_INTERVAL("bulk_mode_interval", TimeUnit.MINUTES.toMillis(2)),

        // odd configuration
        FILE_UPLOAD_TIMEOUT_MILLIS("file_upload_timeout", TimeUnit.MINUTES.toMillis(2)),

        //app configuration
        DYNAMIC_CONFIGURATION_INTERVAL("get_dynamic_configuration_interval", TimeUnit.DAYS.toMillis(1)),
        /**
         * A count, not a time, kept as a long with a default of 0.
         */
        EVER_SCANNED_APP_IDS_COUNT("EVER_SCANNED_APP_IDS_COUNT", 0),
        // device info
        SEND_DEVICE_INFO_INTERVAL("send_device_info_interval", TimeUnit.HOURS.toMillis(1)),
        // verity mode
        VERITY_MODE_CHANGE_THRESHOLD("veritymode_change_threshold", TimeUnit.HOURS.toMillis(12)),

        /**
         * Stays 0 until setVerityModeLastCheckInMillis stores a time.
         */
        VERITY_MODE_LAST_CHECK_TIME_MILLIS("veritymode_last_check_time_millis", 0),
        LAST_APP_SCAN_TIME_IN_MILLIS("last_app_scan_time", 0);

        private final String key;
        private final long defaultValue;

        LongConfigKey(String key, long defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public Long getDefault() {
            return defaultValue;
        }
    }

    /**
     * Int keys. Values come in as decimal text through setIntConfig, and text outside int range
     * fails to parse.
     */
    public enum IntConfigKey implements Key2<Integer> {
        /**
         * 24 hours expressed in minutes gives 1,440, which fits an int, so the cast loses nothing.
         */
        APP_TF_CACHE_TTL_MIN("app_tf_cache_ttl_min", (int) TimeUnit.HOURS.toMinutes(24)),
        // The validity period for the estimated location
        GEO_LOCATION_VALID_TIME_MIN("geo_location_valid_time_min", 15),
        // The minimal count for bulk mode detection
        BULK_COUNT_THRESHOLD("bulk_count_threshold", 10),

        MIGRATION_STEP("migration_step", 0),
        GET_THREAT_FACTORS_LIMIT("get_threat_factors_limit", 100),
        SECURITY_PATCH_MAX_DATE_ALLOWED("security_patch_max_date_allowed", -1),
        /**
         * Stays 0 until setAndroidVersionInVerityModeLastCheck stores a value.
         */
        ANDROID_VERSION_IN_VERITY_MODE_LAST_CHECK("android_version_in_veritymode_last_check", 0),
        // Dashboard feedback and Stats
        MALWARE_APPS_REMOVED_COUNT("MALWARE_APPS_REMOVED_COUNT", 0),
        WIFI_NETWORK_SCANNED_COUNT("WIFI_NETWORK_SCANNED_COUNT", 0),
        WIFI_NETWORK_ATTACK_COUNT("WIFI_NETWORK_ATTACK_COUNT", 0);

        private final String key;
        private final int defaultValue;

        IntConfigKey(String key, int defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public Integer getDefault() {
            return defaultValue;
        }
    }

    /**
     * Used by every file helper below; each of them resolves names inside the app's private files
     * directory.
     */
    protected Context context;

    /**
     * The preferences and cipher go to the superclass, which owns the storage behind the typed
     * getters and setters used here.
     */
    public ConfigPersistenceManager(final Context context, final SharedPreferences prefs, TextCipher cryptor) {
        super(prefs, cryptor);
        this.context = context;
    }

    /**
     * Applies the configuration from "jsonStringConfiguration".
     *
     * @param jsonStringConfiguration the new configuration.
     * @param changes                 an inout-param, with the set of keys in which there were changes. The set will be populated with keys for only those entries whose old value differs from the new one.
     */
    public void applyConfiguration(Map<String, String> jsonStringConfiguration, Set<String> changes) {
        // First place all String key-value pair
        StringConfigKey[] stringKeys = StringConfigKey.values();
        // Each setter catches and logs its own exceptions, so one bad entry never stops the loops.
        // Names absent from the map keep their stored values and are not added to changes.
        for (StringConfigKey stringKey : stringKeys) {
            setStringConfig(jsonStringConfiguration, stringKey, changes);
        }
        // Place all Boolean key-value pair
        BooleanConfigKey[] booleanKeys = BooleanConfigKey.values();
        for (BooleanConfigKey booleanKey : booleanKeys) {
            setBooleanConfig(jsonStringConfiguration, booleanKey, changes);
        }
        // Place all int key-value pair
        IntConfigKey[] intKeys = IntConfigKey.values();
        // Int values are parsed with Integer.parseInt, so text like "12.5" or "" is logged and
        // skipped with the stored value kept.
        for (IntConfigKey intKey : intKeys) {
            setIntConfig(jsonStringConfiguration, intKey, changes);
        }
        // Place all long key-value pair
        LongConfigKey[] longKeys = LongConfigKey.values();
        // Longs come last. The HAS_DEVICE_CONFIGURATION flag set after this loop is written even
        // when some entries above failed to parse.
        for (LongConfigKey longKey : longKeys) {
            setLongConfig(jsonStringConfiguration, longKey, changes);
        }
        // After applying configuration, we are done with it, so mark this as done.
        setBoolean(BooleanConfigKey.HAS_DEVICE_CONFIGURATION, true);
    }

    /**
     * Example: if the stored value is 10 and the map holds "bulk_count_threshold" -> "12", the
     * name is added to changes and 12 is written. With "abc", parseInt throws, the error is
     * logged, and neither the stored value nor changes is touched.
     */
    protected void setIntConfig(Map<String, String> config, final Key2<Integer> key, Set<String> changes) {
        try {
            String keyName = key.getKey();
            if (config.containsKey(keyName)) {
                // Read before the write so that the comparison sees the previously stored value.
                int oldValue = getInt(key);
                // A name mapped to null makes requireNonNull throw a NullPointerException, which
                // the catch below logs.
                int newValue = Integer.parseInt(Objects.requireNonNull(config.get(keyName)));
                markIfChanged(newValue, oldValue, keyName, changes);
                // Written even when unchanged, but only after parsing succeeded.
                writeInt(keyName, newValue);
            }
        } catch (Exception e) {
            // The key is joined through its toString, which for these enums is the constant name,
            // such as BULK_COUNT_THRESHOLD, not the stored name.
            Log2.error("setIntConfig: Failed to get value from key: " + key, e);
        }
    }

    /**
     * Same flow as setIntConfig, with Long.parseLong, so values beyond int range such as
     * "86400000" are accepted.
     */
    protected void setLongConfig(Map<String, String> config, final Key2<Long> key, Set<String> changes) {
        try {
            String keyName = key.getKey();
            if (config.containsKey(keyName)) {
                long oldValue = getLong(key);
                long newValue = Long.parseLong(Objects.requireNonNull(config.get(keyName)));
                markIfChanged(newValue, oldValue, keyName, changes);
                writeLong(keyName, newValue);
            }
        } catch (Exception e) {
            Log2.error("setLongConfig: Failed to get value from key: " + key, e);
        }
    }

    protected void setBooleanConfig(Map<String, String> config, final Key2<Boolean> key, Set<String> changes) {
        try {
            String keyName = key.getKey();
            if (config.containsKey(keyName)) {
                boolean oldValue = getBoolean(key);
                // Boolean.parseBoolean never throws: only "true" in any letter case gives true,
                // while "1", "yes" or null give false. So a stored true with incoming "1" becomes
                // false and is marked as changed.
                boolean newValue = Boolean.parseBoolean(config.get(keyName));
                markIfChanged(newValue, oldValue, keyName, changes);
                writeBoolean(keyName, newValue);
            }
        } catch (Exception e) {
            Log2.error("setBooleanConfig: Failed to get value from key: " + key, e);
        }
    }

    /**
     * Unlike the numeric setters, a null value in the map does not throw here.
     */
    protected void setStringConfig(Map<String, String> config, final Key2<String> key, Set<String> changes) {
        try {
            String keyName = key.getKey();
            if (config.containsKey(keyName)) {
                String oldValue = getString(key);
                String newValue = config.get(keyName);
                // The String overload ignores a null new value, so a null entry is never reported
                // as a change.
                markIfChanged(newValue, oldValue, keyName, changes);
                // A null value is still written, as "". Example: if the stored value is "abc" and
                // the map holds null, "" is stored while changes stays untouched.
                newValue = newValue != null ? newValue : "";
                writeString(keyName, newValue);
            }
        } catch (Exception e) {
            Log2.error("setStringConfig: Failed to get value from key: " + key, e);
        }
    }

    /**
     * This is the same directory that openFileInput, openFileOutput and getFileStreamPath resolve
     * names against.
     */
    public File getFilesDirectory() {
        return context.getFilesDir();
    }

    /**
     * A missing file makes openFileInput throw FileNotFoundException, an IOException that reaches
     * the caller. The finally block closes the stream on every path.
     */
    public byte[] readFileBytes(String fileName) throws IOException {
        FileInputStream is = null;
        try {
            is = context.openFileInput(fileName);
            return IoUtils.readBytes(is);
        } finally {
            IoUtils.closeQuietly(is);
        }
    }

    public void writeFileBytes(String fileName, byte[] content) throws IOException {
        FileOutputStream os = null;
        try {
            // MODE_PRIVATE replaces any existing contents rather than appending to them.
            os = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            IoUtils.writeBytes(content, os);
        } finally {
            IoUtils.closeQuietly(os);
        }
    }

    /**
     * The file is decoded as UTF-8, and readLine drops line terminators, which are never added
     * back. So a file holding "a\nb\r\nc" is returned as "abc".
     */
    public String readFileText(final String fileName) throws IOException {
        Preconditions2.checkNotEmpty(fileName, "fileName");
        StringBuilder str = new StringBuilder();
        FileInputStream is = null;
        InputStreamReader ir = null;
        BufferedReader br = null;
        try {
            is = context.openFileInput(fileName);
            ir = new InputStreamReader(is, "UTF-8");
            br = new BufferedReader(ir);
            // An empty file gives null at once, and the method returns "".
            String line = br.readLine();
            while (line != null) {
                str.append(line);
                line = br.readLine();
            }
            return str.toString();
        } finally {
            if (br != null) {
                br.close();
            }
            if (ir != null) {
                ir.close();
            }
            if (is != null) {
                is.close();
            }
        }
    }


    /**
     * Replaces the whole file with content; an empty content leaves an empty file.
     */
    public void writeFileText(final String fileName, final String content) throws IOException {
        Preconditions2.checkNotEmpty(fileName, "fileName");
        Preconditions2.checkNotNull(content, "content");
        FileOutputStream os = null;
        PrintStream out = null;
        try {
            os = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // autoFlush is off, so bytes may sit in the PrintStream buffer until checkError or
            // close.
            out = new PrintStream(os, false, "UTF-8");
            out.print(content);
            // PrintStream swallows IOExceptions and only sets a flag. checkError flushes, then
            // reports that flag, so a failed write turns into an IOException here.
            if (out.checkError()) {
                throw new IOException("Failed to write file: " + fileName);
            }
        } finally {
            if (out != null) {
                out.close();
            }

            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * Compares between a new value of a setting and the old (current) value, and marks it if the new
     * value is different from the old, inside the set "changeset".
     *
     * @param newValue  the new/next value
     * @param oldValue  the current value
     * @param key       the key to mark
     * @param changeset the set to mark the key on. If this set is <code>null</code>, nothing happens.
     */
    protected void markIfChanged(final long newValue, final long oldValue, final String key, final Set<String> changeset) {
        if (changeset != null && newValue != oldValue) {
            changeset.add(key);
        }
    }

    /**
     * Int form of the rule above: the key is added only for a non-null set and differing values.
     */
    protected void markIfChanged(final int newValue, final int oldValue, final String key, final Set<String> changeset) {
        if (changeset != null && newValue != oldValue) {
            changeset.add(key);
        }
    }

    /**
     * Boolean form of the same rule.
     */
    protected void markIfChanged(final boolean newValue, final boolean oldValue, final String key, final Set<String> changeset) {
        if (changeset != null && newValue != oldValue) {
            changeset.add(key);
        }

    }

    /**
     * A null new value is never marked. A null old value counts as different from any non-null new
     * one: old null with new "" marks the key, since "".equals(null) is false.
     */
    public void markIfChanged(final String newValue, final String oldValue, final String key, final Set<String> changeset) {
        if (changeset != null && newValue != null && !newValue.equals(oldValue)) {
            changeset.add(key);
        }
    }

    /**
     * Returns false for a null set, so callers can pass changes straight through.
     */
    public boolean hasChange(Set<String> changes, String key) {
        return (changes != null && changes.contains(key));
    }

    @Override
    public void setRWPartitionExists(final boolean RWPartitionExists) {
        setBoolean(BooleanConfigKey.RW_PARTITION_EXISTS, RWPartitionExists);
    }

    @Override
    public boolean isRWPartitionExists() {
        return getBoolean(BooleanConfigKey.RW_PARTITION_EXISTS);
    }

    @Override
    public void setPreviousDmVerityStatus(final boolean previousDmVerityStatus) {
        setBoolean(BooleanConfigKey.DM_VERITY_PERVIOUS_STATUS, previousDmVerityStatus);
    }

    @Override
    public boolean getPreviousDmVerityStatus() {
        return getBoolean(BooleanConfigKey.DM_VERITY_PERVIOUS_STATUS);
    }

    @Override
    public boolean isContainPreviousDmVerityStatus() {
        // Tests whether the stored name is present rather than reading its value, so a stored
        // false can be told apart from a key never written.
        return containsKey(BooleanConfigKey.DM_VERITY_PERVIOUS_STATUS.getKey());
    }

    @Override
    public void setCompromiseProperty(final boolean compromiseProperty) {
        // The compromise-property flag is kept under ROOT_SYSTEM_PROPERTY, which
        // hasCompromiseProperty reads back.
        setBoolean(BooleanConfigKey.ROOT_SYSTEM_PROPERTY, compromiseProperty);
    }

    @Override
    public boolean hasCompromiseProperty() {
        return getBoolean(BooleanConfigKey.ROOT_SYSTEM_PROPERTY);
    }

    @Override
    public void setUnixSocketOpened(final boolean unixSocketOpened) {
        // Kept under ROOT_UNIX_SOCKET and read back by hasUnixSocketOpened.
        setBoolean(BooleanConfigKey.ROOT_UNIX_SOCKET, unixSocketOpened);
    }

    @Override
    public boolean hasUnixSocketOpened() {
        return getBoolean(BooleanConfigKey.ROOT_UNIX_SOCKET);
    }

    @Override
    public boolean isDMVeritiyChanged() {
        return getBoolean(BooleanConfigKey.DM_VERITY_CHANGED);
    }

    @Override
    public void setSkipVeritymodeResult(final boolean isSkip) {
        // Kept under VERITY_MODE_SKIP_VERITY_MODE_PROP and read back by
        // shouldSkipVeritymodeResult.
        setBoolean(BooleanConfigKey.VERITY_MODE_SKIP_VERITY_MODE_PROP, isSkip);
    }

    @Override
    public void setDMVeritiyChanged(final boolean isChanged) {
        setBoolean(BooleanConfigKey.DM_VERITY_CHANGED, isChanged);
    }

    @Override
    public boolean shouldSkipVeritymodeResult() {
        return getBoolean(BooleanConfigKey.VERITY_MODE_SKIP_VERITY_MODE_PROP);
    }

    @Override
    public void setVerityModeLastCheckInMillis(final long currentMillis) {
        setLong(LongConfigKey.VERITY_MODE_LAST_CHECK_TIME_MILLIS, currentMillis);
    }

    @Override
    public void setVerityModeLastValue(final String dmVerityStatus) {
        setString(StringConfigKey.VERITY_MODE_LAST_VALUE, dmVerityStatus);
    }

    @Override
    public long getVerityModeLastCheckInMillis() {
        return getLong(LongConfigKey.VERITY_MODE_LAST_CHECK_TIME_MILLIS);
    }

    @Override
    public String getVerityModeLastValue() {
        return getString(StringConfigKey.VERITY_MODE_LAST_VALUE);
    }

    @Override
    public long getVerityModeChangeThresholdInMillis() {
        // Defaults to 12 hours (43,200,000 ms). In this class it changes only through
        // applyConfiguration, under "veritymode_change_threshold".
        return getLong(LongConfigKey.VERITY_MODE_CHANGE_THRESHOLD);
    }

    /**
     * Returns true only when the file existed and File.delete removed it; a missing file gives
     * false.
     */
    public boolean deleteFile(String fileName) {
        // delete the file, if there is one
        try {
            boolean wasDeleted = false;
            // getFileStreamPath throws IllegalArgumentException for a name that contains a path
            // separator; the catch below turns that into false.
            File file = context.getFileStreamPath(fileName);
            if (file != null) {
                boolean deleted = file.delete();
                if (deleted) {
                    wasDeleted = true;
                }
            }
            return wasDeleted;
        } catch (Exception e) {
            Log2.error("Failed to check if file exists", e);
            return false;
        }

    }

    @Override
    public void setMagiskHideDetected(boolean result) {
        setBoolean(BooleanConfigKey.MAGISK_HIDE_DETECTED, result);
    }

    @Override
    public boolean isMagiskHideDetected() {
        return getBoolean(BooleanConfigKey.MAGISK_HIDE_DETECTED);
    }

    public boolean isMitmOnCellularEnabled() {
        // In this class it is written only by applyConfiguration, under
        // "mitm_on_cellular_enabled", and it defaults to false.
        return getBoolean(BooleanConfigKey.MITM_ON_CELLULAR_ENABLED);
    }

    @Override
    public boolean isFileExists(String fileName) {
        // check if the file exists
        boolean fileExists = false;
        try {
            // Resolved the same way as in deleteFile, so a name with a path separator ends in the
            // catch and returns false.
            File file = context.getFileStreamPath(fileName);
            if (file != null && file.exists()) {
                fileExists = true;
            }
            return fileExists;
        } catch (Exception e) {
            Log2.error("Failed to check if file exists", e);
            return false;
        }
    }

    public abstract boolean isRooted();

    public abstract List<String> getBlockedAppPackages();

    public abstract List<String> getTrustedAppPackages();

    public abstract Detections.DetectionsAndroid.Root getRootDetections();

    @Override
    public int getAndroidVersionInVerityModeLastCheck() {
        // Returns 0 until setAndroidVersionInVerityModeLastCheck stores a value.
        return getInt(IntConfigKey.ANDROID_VERSION_IN_VERITY_MODE_LAST_CHECK);
    }

    @Override
    public void setAndroidVersionInVerityModeLastCheck(int value) {
        setInt(IntConfigKey.ANDROID_VERSION_IN_VERITY_MODE_LAST_CHECK, value);
    }

    public abstract boolean isBulkModeActive();
}
