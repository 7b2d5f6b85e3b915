/*
 * Reports the device's current country and language codes, taken from
 * ApkUpdateRegistrar.currentLocale. Either lookup falls back to a US or English code when it
 * throws, and the language code is mapped through a small alias table and lowercased before it is
 * returned.
 */
package com.gallarix.root;

import android.content.Context;

import com.gallarix.log.Log2;
import com.gallarix.text.StringUtils;

import java.util.HashMap;
import java.util.Locale;

import javax.inject.Inject;

public class LocaleInfo {

    private final Context context;
    private final HashMap<String, String> languageAliases;

    @Inject
    public LocaleInfo(Context context) {
        this.context = context;
        languageAliases = new HashMap<>();
        // Maps the older language codes Locale can report to their current forms, so callers see
        // "he" instead of "iw".
        languageAliases.put("iw", "he");
        languageAliases.put("in", "id");
        languageAliases.put("ji", "yi");
    }

    private Locale getLocale() {
        return ApkUpdateRegistrar.currentLocale(context);
    }

    public String getCountry2() {
        try {
            return getLocale().getCountry();
        } catch (Exception e) {
            Log2.error("Error retrieving country", e);
        }
        // Reached only when the lookup throws; returns "US".
        return Locale.US.getCountry();
    }

    public String getLanguage2() {
        String language = "";
        try {
            String lang = getLocale().getLanguage();
            String newLanguage = languageAliases.get(lang);

            // Codes without an alias get null from the map and are kept unchanged, e.g. "fr" stays
            // "fr" while "in" becomes "id".
            if (StringUtils.isNotEmpty(newLanguage)) {
                Log2.info(String.format("[%s] is old replacing with: [%s] ", lang, newLanguage));
                language = newLanguage;
            } else {
                language = lang;
            }
        } catch (Exception e) {
            Log2.error("Error retrieving language", e);
            language = Locale.ENGLISH.getLanguage();
        }

        return language.toLowerCase();
    }
}
