package com.gallarix.sysprops;

import com.gallarix.core.common.consts.PropertiesConsts;
import com.gallarix.core.model.policy.AttributeItem;
import com.gallarix.io.IoUtils;
import com.gallarix.log.Log2;
import com.gallarix.text.StringUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.inject.Inject;

/**
 * System property analyzer.
 */
public class SystemPropertyScanner {

    /**
     * Keyed by SHA. Loading order is threat types, then the special entries, then root indicators,
     * so a later entry with an equal key replaces an earlier one.
     */
    private final HashMap<String, AttributeItem> attributesBySha = new HashMap<>();

    /**
     * Captures the two bracketed parts of a "[name]: [value]" line.
     */
    private final Pattern outputPattern = Pattern.compile("\\[(.*?)\\].*:.*\\[(.*?)\\]");

    /**
     * CTOR.
     */
    @Inject
    public SystemPropertyScanner() {
        // The lookup table is filled once, here, and not changed afterwards.
        loadAttributes();
    }

    /**
     * Find a threat by its SHA
     *
     * @param propSha SHA of the attribute.
     * @return threat item or null if not found
     */
    public AttributeItem findAttribute(String propSha) {
        return attributesBySha.get(propSha);
    }

    /**
     * Read a single system property by its name.
     *
     * @param propertyName System property name.
     * @return system property value
     */
    public String readSystemProperty(final String propertyName) {
        final String command = "getprop " + propertyName;

        Process proc = null;
        BufferedReader reader = null;
        try {
            proc = Runtime.getRuntime().exec(command);
            reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            // Only the first output line is returned, trimmed. Any failure, including no output,
            // is logged and gives null.
            return reader.readLine().trim();
        } catch (Exception e) {
            Log2.error(String.format("%s execution problem", propertyName), e);
        } finally {
            IoUtils.closeQuietly(reader);
            // The reader is closed before the process is destroyed, on every path.
            destroyProcess(proc);
        }
        return null;
    }

    /**
     * Load all the known attribute items
     */
    private void loadAttributes() {

        // Load properties by threat type
        for (PropertiesConsts.DeviceThreatType type : PropertiesConsts.DeviceThreatType.values()) {
            // Types with an empty threat factor cannot be looked up, so they are skipped.
            if (StringUtils.isNotEmpty(type.getThreatFactor())) {
                AttributeItem item = new AttributeItem(type.name(), type.getThreatId(), type.getThreatFactor());
                attributesBySha.put(item.sha, item);
            }
        }

        // Special properties
        AttributeItem item = new AttributeItem("Settings.System.ADB_ENABLED:",
                "fcb89a2cd3c9ece949c13db6af204e849097c168c3373adf6c99cbe96e5278d6", "ADB_ENABLED");
        // These entries are keyed by the literal hash that is also passed to the item, not by
        // item.sha.
        attributesBySha.put("fcb89a2cd3c9ece949c13db6af204e849097c168c3373adf6c99cbe96e5278d6", item);

        item = new AttributeItem("Settings.System.INSTALL_NON_MARKET_APPS:",
                "39af64febd0c25a8b7a1f7433435f8563a20c370ec0ff28437c1de15ff353d63", "UNKNOWN_SOURCES");
        attributesBySha.put("39af64febd0c25a8b7a1f7433435f8563a20c370ec0ff28437c1de15ff353d63", item);

        for (PropertiesConsts.SpecialProperties type : PropertiesConsts.SpecialProperties.values()) {
            if (StringUtils.isNotEmpty(type.getThreatFactor())) {
                item = new AttributeItem(type.name(), type.getThreatId(), type.getThreatFactor());
                attributesBySha.put(item.sha, item);
            }
        }

        // Load indicators
        for (PropertiesConsts.RootIndicator type : PropertiesConsts.RootIndicator.values()) {
            if (StringUtils.isNotEmpty(type.getThreatFactor())) {
                item = new AttributeItem(type.name(), type.getThreatId(), type.getThreatFactor());
                attributesBySha.put(item.sha, item);
            }
        }
    }

    /**
     * Destroy the process we use for executing command line.
     *
     * @param proc process started from the command line we use.
     */
    public void destroyProcess(Process proc) {
        if (proc == null) {
            return;
        }

        try {
            // Failures while destroying are ignored so cleanup never throws.
            proc.destroy();
        } catch (Exception ignored) {
        }
    }
}
