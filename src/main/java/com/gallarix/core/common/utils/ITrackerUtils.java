package com.gallarix.core.common.utils;

import com.gallarix.noop.FirebaseAnalyticsKeys;

import java.util.Map;

/**
 * Analytics reporting; the SDK hands it only to no-op implementations.
 */
public interface ITrackerUtils {

    void logException(Throwable throwable);

    void report(FirebaseAnalyticsKeys eventTitle);

    void report(FirebaseAnalyticsKeys eventTitle, Map<String, Object> reportMap);

    void report(String eventTitle, Map<String, Object> reportMap);

    void reportTimeEvent(String eventTitle, long startNanos);

    /**
     * Event and parameter names used by the core; the key is the constant's name.
     */
    enum CoreFirebaseAnalyticsKeys {
        DEVICE,
        API,
        RUN_TYPE,
        VERSION,
        ANTI_DEBUGGING,
        ODD_ANALYSIS_WITHOUT_YARA_RULES,
        ODD_YARA_RULE_ERROR,
        ODD_Analyze_Apk_Event,
        Sync_Threat_Factors_Request_Time,
        Sync_Threat_Factors_Request_Body_Size,
        Get_Threat_Factors_Request_Time;

        public String getKey() {
            return name();
        }
    }
}
