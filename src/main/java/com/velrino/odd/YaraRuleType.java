package com.velrino.odd;

/**
 * The YARA rule files the library loads; each is stored under its file name. Rule types not in
 * use are neither downloaded nor loaded.
 */
public enum YaraRuleType {
    APK("odd_apk_rules.yar", true),
    DEX("odd_dex_rules.yar", false);

    private final String filename;
    private final boolean inUse;

    YaraRuleType(String filename, boolean inUse) {
        this.filename = filename;
        this.inUse = inUse;
    }

    public String getFilename() {
        return filename;
    }

    public boolean isInUse() {
        return inUse;
    }
}
