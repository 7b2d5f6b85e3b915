package com.velrino.odd;

import android.content.Context;

import java.io.IOException;
import java.util.Set;

/**
 * Java side of the on-device detection library: loads the native library, whose load-time checks
 * report through {@link NativeCallbacks}, and hands it the YARA rules and the APKs to analyze.
 */
public class OnDeviceDetection {
    static final String LIBRARY_NAME = "odd";

    private final Context context;
    private final LoggerCallbacks logger;
    private final TrackerCallbacks tracker;
    private volatile boolean libraryLoaded;

    public OnDeviceDetection(Context context, LoggerCallbacks logger, TrackerCallbacks tracker) {
        this.context = context;
        this.logger = logger;
        this.tracker = tracker;
    }

    public boolean isLibraryLoaded() {
        return libraryLoaded;
    }

    /**
     * Loads the library once. Its checks run during the load and report through NativeCallbacks,
     * so the callbacks are set first. A failed load is logged and thrown.
     */
    public synchronized void loadLibrary() {
        if (libraryLoaded) {
            return;
        }
        NativeCallbacks.init(logger, tracker);
        try {
            OddNative.load(context, LIBRARY_NAME);
        } catch (UnsatisfiedLinkError e) {
            logger.error("Failed to load library " + LIBRARY_NAME, e);
            throw new IllegalStateException("ODD library not loaded", e);
        }
        libraryLoaded = true;
    }

    /** @return the library's keys as JSON, or null when it holds none. */
    public String getKeys() {
        loadLibrary();
        return OddNative.getKeys();
    }

    /** Loads each rule file in use that is stored and not loaded yet. */
    public void initYaraRulesIfRequired(PersistenceCallbacks persistence) {
        loadLibrary();
        for (YaraRuleType type : YaraRuleType.values()) {
            if (type.isInUse() && !OddNative.isYaraRuleLoaded(type.ordinal())
                    && persistence.isFileExists(type.getFilename())) {
                updateYaraRule(type, persistence);
            }
        }
    }

    /** (Re)loads one stored rule file; a read or parse error leaves the previous rules and gives false. */
    public boolean updateYaraRule(YaraRuleType type, PersistenceCallbacks persistence) {
        loadLibrary();
        byte[] rules;
        try {
            rules = persistence.loadFile(type.getFilename());
        } catch (IOException e) {
            logger.error("Failed to read " + type.getFilename(), e);
            return false;
        }
        String error = OddNative.loadYaraRule(type.ordinal(), rules, persistence.loadEncryptionKey());
        if (error != null) {
            tracker.reportYaraRuleParsingError(type, error);
            return false;
        }
        return true;
    }

    /**
     * Runs the loaded rules over an APK: names of matching rules go into indicators and output.
     * @return false when the APK could not be analyzed
     */
    public boolean analyzeApk(String apkPath, String appHash, Set<String> indicators, StringBuilder output,
                              PersistenceCallbacks persistence) {
        initYaraRulesIfRequired(persistence);
        if (!OddNative.hasYaraRules()) {
            tracker.reportOddAnalysisWithoutYaraRules();
        }
        return OddNative.analyzeApk(apkPath, appHash, indicators, output);
    }
}
