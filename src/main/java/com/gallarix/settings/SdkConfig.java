/*
 * Stores SDK settings received in a server configuration map and reads them back as typed values
 * and parsed JSON objects. applyConfiguration passes each group of keys, declared by the nested
 * enums, to the matching typed setter of the base class, then flags that a device configuration
 * exists. getDetectionTypesConfig and getDetections parse stored JSON with Gson and fall back to
 * empty objects, so they never return null. Detection settings are kept as enum ordinals.
 */
package com.gallarix.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.gallarix.core.model.Detections;
import com.gallarix.detection.DetectionTypesConfig;
import com.gallarix.log.Log2;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.preferences.PreferenceStore.Key2;
import com.gallarix.root.TextCipher;
import com.gallarix.sdk.AppProtectDetectionSettings;
import com.gallarix.sdk.server.apis.data.detection.DetectionType;
import com.gallarix.text.StringUtils;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

public final class SdkConfig extends ConfigPersistenceManager {

    @Inject
    public SdkConfig(Context context, SharedPreferences p, TextCipher cryptor) {
        super(context, p, cryptor);
    }

    @Override
    public void applyConfiguration(Map<String, String> configuration, Set<String> updatedKeys) {

        super.applyConfiguration(configuration, updatedKeys);

        // The base class applies the map first; then every key of each enum group goes to the
        // setter for its value type, together with updatedKeys. This method applies no SettingKey
        // values.
        for (SdkKey sdkKey : SdkKey.values()) {
            setStringConfig(configuration, sdkKey, updatedKeys);
        }

        for (ClearedFlagKey clearedFlagKey : ClearedFlagKey.values()) {
            setBooleanConfig(configuration, clearedFlagKey, updatedKeys);
        }

        for (IntConfigKey intConfigKey : IntConfigKey.values()) {
            setIntConfig(configuration, intConfigKey, updatedKeys);
        }

        for (TimestampKey timestampKey : TimestampKey.values()) {
            setLongConfig(configuration, timestampKey, updatedKeys);
        }

        //flag to indicate that sdk config applied to settings.
        setBoolean(BooleanConfigKey.HAS_DEVICE_CONFIGURATION, true);

    }

    @Override
    public List<String> getTrustedAppPackages() {
        // Returns null, not an empty list, so callers must check before iterating;
        // getBlockedAppPackages does the same.
        return null;
    }

    @Override
    public List<String> getBlockedAppPackages() {
        return null;
    }

    @Override
    public boolean isBulkModeActive() {
        return false;
    }

    @Override
    public boolean isRooted() {
        // True only when the network detection setting is BACKGROUND_EVENTS or BACKGROUND_ALL; any
        // other setting gives false.
        AppProtectDetectionSettings networkDetectionSetting = getSetting(SdkConfig.SettingKey.NETWORK_DETECTION_SETTINGS);
        return AppProtectDetectionSettings.BACKGROUND_EVENTS == networkDetectionSetting
                || AppProtectDetectionSettings.BACKGROUND_ALL == networkDetectionSetting;
    }

    @Override
    public Detections.DetectionsAndroid.Root getRootDetections() {
        Detections.DetectionsAndroid.Root root = null;
        try {
            // Any exception along this chain, such as a missing Android section, is logged and
            // replaced by an empty Root; a chain that completes but yields null returns null.
            root = getDetections().getDetectionsAndroid().getRoot();
        } catch (Exception e) {
            Log2.error("Failed to get Detections.DetectionsAndroid.Root", e);
            root = new Detections.DetectionsAndroid.Root();
        }

        return root;
    }

    public DetectionTypesConfig getDetectionTypesConfig() {
        DetectionTypesConfig detectionTypesConfig = null;
        try {
            String detectionListAsJson = getString(SdkConfig.SdkKey.DETECTION_TYPES);
            // An absent or empty value skips parsing and leaves the result null, so the finally
            // block substitutes an empty config, as it also does after a logged parse failure.
            if (StringUtils.isNotEmpty(detectionListAsJson)) {
                List<DetectionType> detections;

                // The anonymous TypeToken subclass keeps the element type that erasure would drop
                // from List, so Gson builds DetectionType objects rather than generic maps.
                Type type = new TypeToken<List<DetectionType>>() {
                }.getType();
                detections = new Gson().fromJson(detectionListAsJson, type);
                detectionTypesConfig = new DetectionTypesConfig(detections);
            }
        } catch (Exception e) {
            Log2.error("Failed to parse Detection types", e);
        } finally {
            if (detectionTypesConfig == null) {
                detectionTypesConfig = new DetectionTypesConfig();
            }
        }

        return detectionTypesConfig;
    }

    Detections getDetections() {
        Detections detections = null;
        try {
            String detectionListAsJson = getString(SdkConfig.SdkKey.DETECTIONS_ANDROID);
            if (StringUtils.isNotEmpty(detectionListAsJson)) {

                // Gson returns null for the JSON literal null, and the finally block replaces that
                // with an empty Detections too.
                detections = new Gson().fromJson(detectionListAsJson, Detections.class);

            }
        } catch (Exception e) {
            Log2.error("Failed to parse Detections", e);
        } finally {
            if (detections == null) {
                detections = new Detections();
            }
        }
        return detections;
    }

    /**
     * Validate current {@link SdkKey#DETECTION_TYPES} key
     */
    public void validateDetectionTypes() {
        // Parses the stored JSON only to test it and discards the result; the info line is logged
        // both after a successful parse and when nothing is stored.
        try {
            String detectionListAsJson = getString(SdkConfig.SdkKey.DETECTION_TYPES);
            if (StringUtils.isNotEmpty(detectionListAsJson)) {
                Type type = new TypeToken<List<DetectionType>>() {
                }.getType();
                new Gson().fromJson(detectionListAsJson, type);
            }
            Log2.info(SdkKey.DETECTION_TYPES + " key is fine (data hasn't been corrupted). Continue as usual");
        } catch (JsonSyntaxException e) {
            // Only a syntax error caused by IllegalStateException deletes the key; other syntax
            // errors leave it in place, and other runtime exceptions reach the caller.
            if (e.getCause() != null && e.getCause() instanceof IllegalStateException) {

                Log2.warning("Remove key: " + SdkConfig.SdkKey.DETECTION_TYPES + ". Reason: clear key (contain corrupted data)");
                removeEncrypted(SdkConfig.SdkKey.DETECTION_TYPES.getKey());

            }
        }
    }

    public AppProtectDetectionSettings getSetting(SdkConfig.SettingKey settingsKey) {
        // The stored int indexes AppProtectDetectionSettings.values(), so a value outside 0 to
        // length - 1 throws ArrayIndexOutOfBoundsException, and reordering that enum's constants
        // changes what stored values mean.
        final int setting = getInt(settingsKey);
        return AppProtectDetectionSettings.values()[setting];
    }

    public void setSetting(SdkConfig.SettingKey settingsKey, AppProtectDetectionSettings value) {
        // Stores the ordinal, which getSetting maps back to the constant.
        setInt(settingsKey, value.ordinal());
    }

    /**
     * String settings; the three JSON or certificate keys default to null, and the others to an
     * empty string, except SERVER_API_SOURCE.
     */
    public enum SdkKey implements Key2<String> {
        API_KEY("api_key", ""),
        DEVICE_UUID("device_uuid", ""),
        SERVER_API_SOURCE("server_api_source", "ZONE_ALARM"),
        APP_CERTIFICATE_LIST("original_certificate_fingerprint_list", null),
        DETECTION_TYPES("detection_types", null),
        DETECTIONS_ANDROID("detections_android", null),
        LIBRARY_VERSION("LIBRARY_VERSION", "");

        private final String key;
        private final String defaultValue;

        SdkKey(String key, String defaultValue) {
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
     * Long settings: KEEP_ALIVE_GRACE defaults to one hour in milliseconds, and
     * LAST_KEEP_ALIVE_SENT defaults to -1.
     */
    public enum TimestampKey implements Key2<Long> {
        KEEP_ALIVE_GRACE("keep_alive_grace", DateUtils.HOUR_IN_MILLIS),
        LAST_KEEP_ALIVE_SENT("last_keep_alive_sent", -1L);

        private final String key;
        private final long defaultValue;

        TimestampKey(String key, long defaultValue) {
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
     * Boolean flags, all defaulting to false, that applyConfiguration sets from the configuration
     * map.
     */
    public enum ClearedFlagKey implements Key2<Boolean> {
        ROOTING_DATA_CLEARED("ROOTING_DATA_CLEARED", false),
        MALICIOUS_APPS_DATA_CLEARED("MALICIOUS_APPS_DATA_CLEARED", false),
        MALICIOUS_NETWORK_DATA_CLEARED("MALICIOUS_NETWORK_DATA_CLEARED", false),
        MALICIOUS_DEVICE_SETTINGS_DATA_CLEARED("MALICIOUS_DEVICE_SETTINGS_DATA_CLEARED", false);

        private final String key;
        private final boolean defaultValue;

        ClearedFlagKey(String key, boolean defaultValue) {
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
     * Detection settings stored as AppProtectDetectionSettings ordinals, each defaulting to the
     * ordinal of BACKGROUND_ALL; they are read and written through getSetting and setSetting.
     */
    public enum SettingKey implements Key2<Integer> {
        APPS_DETECTION_SETTINGS("APPS_DETECTION_SETTINGS", AppProtectDetectionSettings.BACKGROUND_ALL.ordinal()),
        NETWORK_DETECTION_SETTINGS("NETWORK_DETECTION_SETTINGS", AppProtectDetectionSettings.BACKGROUND_ALL.ordinal()),
        DEVICE_DETECTION_SETTINGS("DEVICE_DETECTION_SETTINGS", AppProtectDetectionSettings.BACKGROUND_ALL.ordinal());

        private final String key;
        private final int defaultValue;

        SettingKey(String key, int defaultValue) {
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

}
