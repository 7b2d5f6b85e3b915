/*
 * Stand-in for the native on-device detection library (libodd.so and its JNI entry points), which
 * can't be had here. It does the library's part in plain Java and reports through NativeCallbacks:
 * - load: the MagiskHide check run at load time. It looks for Magisk's files and mounts under the
 *   file-system root named by the setting (system property) "odd.native.root", default "/", and
 *   reports MAGISK_FOUND with what it found, or MAGISK_NOT_FOUND. When the mount table can't be
 *   read it reports nothing. A root that isn't a directory fails the load with
 *   UnsatisfiedLinkError, as a missing library does.
 * - YARA rules: a small subset of the rule language (rule NAME { strings: $a = "text" ... }); a rule
 *   matches an APK whose bytes hold any of its strings. Rule files are taken as plain text; the
 *   encryption key is not used. The output is the device-indicators JSON the SDK sends on,
 *   {"device_indicators":[{"source":"odd","name":RULE,"data":{"hash":HASH}}, ...]}, empty when
 *   no rule matches.
 * - getKeys: the stand-in holds no keys of its own; it returns the key set it is given, as the JSON
 *   in the setting (system property) "odd.native.keys", or null when none is given.
 */
package com.velrino.odd;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

final class OddNative {
    private static final String[] MAGISK_PATHS = {"sbin/.magisk", "data/adb/magisk", "data/adb/magisk.db"};
    private static final Pattern RULE = Pattern.compile("rule\\s+(\\w+)\\s*\\{(.*?)\\}", Pattern.DOTALL);
    private static final Pattern STRING = Pattern.compile("\\$\\w*\\s*=\\s*\"([^\"]*)\"");

    /** Loaded rules by rule type ordinal: rule name to its strings. */
    private static final Map<Integer, Map<String, List<String>>> rules = new ConcurrentHashMap<>();

    private OddNative() {
    }

    static void load(Context context, String libraryName) {
        File root = new File(System.getProperty("odd.native.root", "/"));
        if (!root.isDirectory()) {
            throw new UnsatisfiedLinkError("lib" + libraryName + ".so: no file system at " + root);
        }
        List<String> found = new ArrayList<>();
        for (String path : MAGISK_PATHS) {
            if (new File(root, path).exists()) {
                found.add("/" + path);
            }
        }
        try {
            for (String line : Files.readAllLines(new File(root, "proc/self/mounts").toPath())) {
                if (line.contains("magisk")) {
                    found.add(line.trim());
                }
            }
        } catch (IOException e) {
            NativeCallbacks.log(Log.ERROR, "MagiskHide check failed: " + e);
            return;
        }
        if (found.isEmpty()) {
            NativeCallbacks.onEvent(NativeCallbacks.RunType.MAGISK_NOT_FOUND.ordinal(), null);
        } else {
            NativeCallbacks.onEvent(NativeCallbacks.RunType.MAGISK_FOUND.ordinal(), String.join(", ", found));
        }
    }

    static String getKeys() {
        return System.getProperty("odd.native.keys");
    }

    static boolean isYaraRuleLoaded(int type) {
        return rules.containsKey(type);
    }

    static boolean hasYaraRules() {
        return !rules.isEmpty();
    }

    /** @return null when loaded, else the parse error (the previous rules of this type stay). */
    static String loadYaraRule(int type, byte[] data, String encryptionKey) {
        Map<String, List<String>> parsed = new LinkedHashMap<>();
        Matcher rule = RULE.matcher(new String(data, StandardCharsets.UTF_8));
        while (rule.find()) {
            List<String> strings = new ArrayList<>();
            Matcher string = STRING.matcher(rule.group(2));
            while (string.find()) {
                strings.add(string.group(1));
            }
            if (strings.isEmpty()) {
                return "rule " + rule.group(1) + " has no strings";
            }
            parsed.put(rule.group(1), strings);
        }
        if (parsed.isEmpty()) {
            return "no rules found";
        }
        rules.put(type, parsed);
        NativeCallbacks.log(Log.INFO, "Loaded " + parsed.size() + " yara rules of type " + type);
        return null;
    }

    static boolean analyzeApk(String apkPath, String appHash, Set<String> indicators, StringBuilder output) {
        String content;
        try {
            content = new String(Files.readAllBytes(new File(apkPath).toPath()), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            NativeCallbacks.log(Log.ERROR, "Cannot read " + apkPath + ": " + e);
            return false;
        }
        JSONArray matches = new JSONArray();
        for (Map<String, List<String>> typeRules : rules.values()) {
            for (Map.Entry<String, List<String>> rule : typeRules.entrySet()) {
                for (String s : rule.getValue()) {
                    if (content.contains(new String(s.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1))) {
                        indicators.add(rule.getKey());
                        matches.put(new JSONObject(Map.of("source", "odd", "name", rule.getKey(), "data", Map.of("hash", appHash))));
                        break;
                    }
                }
            }
        }
        if (matches.length() > 0) {
            output.append(new JSONObject(Map.of("device_indicators", matches)));
        }
        return true;
    }
}
