package com.gallarix.threatfactors;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallarix.core.model.policy.AppThreatFactors;
import com.gallarix.core.shared.model.AppThreatFactorsDetails;
import com.gallarix.log.Log2;
import com.gallarix.preferences.ConfigPersistenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps the threat factors known per app id, in two maps saved to private files:
 * the server cache (factors the server returned for a list lookup, valid for APP_TF_CACHE_TTL_MIN)
 * and the stored factors (every saved result, used offline). Factors found on the device by the
 * ODD carry no server validity (validUntil 0) and are dropped when the YARA rules change.
 */
@Singleton
public class AppThreatFactorsUtils {
    static final String CACHE_FILE = "app_tf_cache.json";
    static final String STORED_FILE = "app_tf_stored.json";
    private static final Type MAP_TYPE = new TypeToken<HashMap<String, AppThreatFactors>>() {
    }.getType();

    private final ConfigPersistenceManager persistenceManager;
    private final Gson gson = new Gson();
    private Map<String, AppThreatFactors> cache = new HashMap<>();
    private Map<String, AppThreatFactors> stored = new HashMap<>();

    @Inject
    public AppThreatFactorsUtils(ConfigPersistenceManager persistenceManager) {
        this.persistenceManager = persistenceManager;
        rebuild();
    }

    /** Saves factors the server returned; inCache also puts them in the server cache. */
    public synchronized void saveThreatFactors(AppThreatFactorsDetails details, String packageName,
                                               long timestamp, boolean inCache) {
        long ttl = TimeUnit.MINUTES.toMillis(
                persistenceManager.getInt(ConfigPersistenceManager.IntConfigKey.APP_TF_CACHE_TTL_MIN));
        AppThreatFactors factors = toFactors(details, packageName, timestamp, timestamp + ttl);
        stored.put(details.getHash(), factors);
        if (inCache) {
            cache.put(details.getHash(), factors);
            save(CACHE_FILE, cache);
        }
        save(STORED_FILE, stored);
    }

    /** Saves factors the on-device analysis found. */
    public synchronized void saveThreatFactors(AppThreatFactorsDetails details, String packageName) {
        stored.put(details.getHash(), toFactors(details, packageName, System.currentTimeMillis(), 0));
        save(STORED_FILE, stored);
    }

    public synchronized Map<String, AppThreatFactors> getThreatFactorsCache() {
        return new HashMap<>(cache);
    }

    public synchronized Map<String, AppThreatFactors> getStoredThreatFactors() {
        return new HashMap<>(stored);
    }

    public synchronized AppThreatFactors getCachedFactors(String appId) {
        return appId == null ? null : cache.get(appId);
    }

    public synchronized AppThreatFactors getStoredFactors(String appId) {
        return appId == null ? null : stored.get(appId);
    }

    /** Keeps in the server cache only the apps of the given (installed) list. */
    public synchronized void invalidateCache(Set<String> appIds) {
        if (cache.keySet().retainAll(appIds)) {
            save(CACHE_FILE, cache);
        }
    }

    /** New YARA rules: drops the on-device results so those apps are analyzed again. */
    public synchronized void reloadYaraRules() {
        Iterator<AppThreatFactors> it = stored.values().iterator();
        boolean changed = false;
        while (it.hasNext()) {
            if (it.next().getValidUntil() == 0) {
                it.remove();
                changed = true;
            }
        }
        if (changed) {
            save(STORED_FILE, stored);
        }
    }

    public AppThreatFactorsDetails toDetails(AppThreatFactors factors) {
        AppThreatFactorsDetails details = new AppThreatFactorsDetails(factors.getAppId());
        if (factors.getThreatFactors() != null) {
            details.setThreatFactors(factors.getThreatFactors().toArray(new String[0]));
        }
        details.setState(factors.getState());
        return details;
    }

    /** Empties the maps in memory; the files stay. */
    public synchronized void reset() {
        cache = new HashMap<>();
        stored = new HashMap<>();
    }

    /** Reads the maps back from their files. */
    public synchronized void rebuild() {
        cache = load(CACHE_FILE);
        stored = load(STORED_FILE);
    }

    private static AppThreatFactors toFactors(AppThreatFactorsDetails details, String packageName,
                                              long lastUpdate, long validUntil) {
        String[] tf = details.getThreatFactors();
        return new AppThreatFactors(details.getHash(), packageName,
                tf == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(tf)),
                lastUpdate, validUntil, details.getState());
    }

    private Map<String, AppThreatFactors> load(String file) {
        try {
            if (persistenceManager.isFileExists(file)) {
                Map<String, AppThreatFactors> map = gson.fromJson(persistenceManager.readFileText(file), MAP_TYPE);
                if (map != null) {
                    return map;
                }
            }
        } catch (Exception e) {
            Log2.error("Failed to load threat factors from " + file, e);
        }
        return new HashMap<>();
    }

    private void save(String file, Map<String, AppThreatFactors> map) {
        try {
            persistenceManager.writeFileText(file, gson.toJson(map, MAP_TYPE));
        } catch (Exception e) {
            Log2.error("Failed to save threat factors to " + file, e);
        }
    }
}
