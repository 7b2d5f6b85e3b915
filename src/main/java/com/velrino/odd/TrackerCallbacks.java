package com.velrino.odd;

/**
 * Receives the detections and errors the on-device detection library reports.
 */
public interface TrackerCallbacks {
    void reportDebuggingDetection(NativeCallbacks.RunType runType);

    void reportAntiEmulation(NativeCallbacks.AntiEmulationException exception);

    void reportOddAnalysisWithoutYaraRules();

    void reportYaraRuleParsingError(YaraRuleType yaraRuleType, String message);
}
