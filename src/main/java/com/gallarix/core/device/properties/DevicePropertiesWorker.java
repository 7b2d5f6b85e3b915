/*
 * WorkManager worker that produces the device property list, stores what changed and reports it.
 * Input data either names a cache file that holds a JSON property array written by buildInputData,
 * or leaves that entry out, in which case every DevicePropertyCollector runs and the special
 * properties are added. Either list goes through the base class diff, then through sendProperties
 * when it is non-empty, then through checkPropertiesPolicy. A static lock runs the work of one
 * process one run at a time, and a thrown exception makes WorkManager retry up to three times.
 */
package com.gallarix.core.device.properties;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.gallarix.collections.CollectionUtils;
import com.gallarix.core.common.consts.PropertiesConsts;
import com.gallarix.core.device.properties.model.DeviceProperty;
import com.gallarix.core.model.DevicePropertyModel;
import com.gallarix.log.LogTag;
import com.gallarix.log.Log2;
import com.gallarix.properties.DevicePropertyCollector;
import com.gallarix.root.CacheFileManager;
import com.gallarix.events2.EventRecorder;
import com.gallarix.text.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class DevicePropertiesWorker extends BasePropertiesWorker {
    /**
     * Class-wide lock shared by all instances, so two runs in this process never interleave their
     * read, diff and write of the property table.
     */
    private static final Object lock = new Object();

    static final List<String> specialPropertyNames = new ArrayList<>();

    /**
     * Root indicator keys are excluded from the stored rows that a full scan compares against, so
     * that diff never deletes them, even when no collector reports them.
     */
    private static final List<String> rootIndicatorNames = new ArrayList<>();

    static {
        for (PropertiesConsts.SpecialProperties specialProperty : PropertiesConsts.SpecialProperties.values()) {
            specialPropertyNames.add(specialProperty.name());
        }
        specialPropertyNames.add(PropertiesConsts.VpnProperties.VpnServiceSuspendedAndroid.name());

        for (PropertiesConsts.RootIndicator rootIndicatorKey : PropertiesConsts.RootIndicator.values()) {
            rootIndicatorNames.add(rootIndicatorKey.name());
        }
    }

    @Inject EventRecorder scanStateTracker;
    @Inject CacheFileManager propertyCache;
    @Inject List<DevicePropertyCollector> detectors;


    public DevicePropertiesWorker(Context context, WorkerParameters params) {
        super(context, params);
        createComponent().inject(this);
    }

    /**
     * Create input data for properties worker
     * if given properties, stored properties to cache and set cache key in input data
     */
    @SuppressWarnings({"SameParameterValue"})
    public static Data buildInputData(final CacheFileManager cacheUtil, final boolean isPeriodicScan, final DeviceProperty... properties) {
        Data.Builder builder = new Data.Builder();
        // With no properties no cache id is written, so executeWork falls back to a full detector
        // scan.
        if (properties.length > 0) {
            String key = cacheUtil.writeCacheFile(
                    "DeviceProps",
                    new Gson().toJson(properties)
            );

            // Only the key returned by writeCacheFile goes into the input data;
            // loadCachedProperties reads the file by that key and then deletes it.
            builder.putString("properties_cache_id", key);
        }
        builder.putBoolean("is_periodic_scan", isPeriodicScan);
        return builder.build();
    }

    /**
     * Run all property detectors and keep the properties with valid keys
     *
     * @return list of device properties
     */
    protected List<DeviceProperty> runDetectors() {
        List<DeviceProperty> collectedProperties = new ArrayList<>();
        Log2.info(LogTag.PROPERTIES, "start running properties detectors: " + detectors.size());

        for (DevicePropertyCollector devicePropertyCollector : detectors) {
            Log2.info(LogTag.PROPERTIES, "running detection: [ " + devicePropertyCollector.getName() + " ]");
            // Every collector appends into one shared list; afterwards only properties whose key
            // passes StringUtils.isValid are kept.
            devicePropertyCollector.collect(collectedProperties);
        }

        List<DeviceProperty> result = new ArrayList<>();
        for (DeviceProperty property : collectedProperties) {
            if (StringUtils.isValid(property.getKey())) {
                result.add(property);
            }
        }

        return result;
    }

    @Override
    public ListenableWorker.Result executeWork(final Data inputData) {
        // All work is executed in a synchronized block
        synchronized (lock) {
            String propertiesCacheId = inputData.getString("properties_cache_id");
            // A missing flag defaults to true, the periodic mode that reports only changed
            // properties.
            boolean isPeriodicScan = inputData.getBoolean("is_periodic_scan", true);

            try {
                processProperties(propertiesCacheId, isPeriodicScan);
                return ListenableWorker.Result.success();
            } catch (Exception e) {
                Log2.error(LogTag.PROPERTIES, "Got the following error when retry sending properties list message to server", e);
                // Run attempt counts 0, 1 and 2 retry; from the fourth run on, the failure is
                // dropped by returning success.
                if (getRunAttemptCount() < 3) {
                    return ListenableWorker.Result.retry();
                }
                return ListenableWorker.Result.success();
            }
        }
    }

    @SuppressWarnings({"ConstantConditions", "WeakerAccess"})
    void processProperties(final String propertiesCacheId, final boolean isPeriodicScan) {
        Log2.info(LogTag.PROPERTIES, "processing properties - start [propertiesCacheId=" + propertiesCacheId + ", isPeriodicScan="
                + isPeriodicScan + "]");

        // recordEvent and resetEvent bracket the scan under the Behaviour category.
        scanStateTracker.recordEvent(EventRecorder.EventCategory.Behaviour);

        List<DeviceProperty> changedProperties;
        // A null or empty cache id selects a full scan; any other value loads the cached list
        // instead.
        if (propertiesCacheId == null || propertiesCacheId.isEmpty()) {
            changedProperties = calculateNewProperties(isPeriodicScan);
        } else {
            changedProperties = loadCachedProperties(propertiesCacheId);
        }

        if (CollectionUtils.isNotEmpty(changedProperties)) {
            sendProperties(changedProperties);
            Log2.info(LogTag.PROPERTIES, "new properties found");
        }

        // Called even when nothing changed, so every completed run sends a threat report, possibly
        // an empty one.
        checkPropertiesPolicy(changedProperties);
        scanStateTracker.resetEvent(EventRecorder.EventCategory.Behaviour);

        Log2.info(LogTag.PROPERTIES, "processing properties - end");
    }

    protected List<DeviceProperty> loadCachedProperties(final String propertiesCacheId) {
        try {
            String propertiesData = propertyCache.readCacheFile("DeviceProps",
                    propertiesCacheId);

            Gson gson = new Gson();
            // if cached properties, use them
            DeviceProperty[] properties = gson.fromJson(propertiesData, DeviceProperty[].class);

            List<DeviceProperty> dProperties = Arrays.asList(properties);

            List<String> identifier = new ArrayList<>();
            for (DeviceProperty property : dProperties) {
                identifier.add(property.getKey());
            }
            // Only stored rows for the cached keys are fetched, so the diff treats the cached list
            // as a partial update and has no other stored keys to delete.
            List<DevicePropertyModel> dbProperties = devicePropertyDao.getByKeys(identifier);
            // once the cache has been read, delete the cache file
            propertyCache.deleteCacheFile("DeviceProps", propertiesCacheId);

            return computeChangedProperties(dProperties, dbProperties);
        } catch (Exception e) {
            // Any failure here, including reading or parsing the cache, is rethrown unchecked so
            // that executeWork can ask for a retry.
            Log2.error(LogTag.PROPERTIES, "error while processing properties", e);
            throw new RuntimeException(e);
        }
    }

    protected List<DeviceProperty> calculateNewProperties(final boolean isPeriodicScan) {
        Log2.info(LogTag.PROPERTIES, "Start calculating new properties [isPeriodicScan=" + isPeriodicScan + "]");

        List<DeviceProperty> changedProperties = new ArrayList<>();
        try {
            // An empty token map means each special property takes its stored value, or "false"
            // when no row exists. Example: on the first run a special key X has no row, so
            // ("X","false") is inserted and reported; later periodic runs read "false" back and
            // report nothing for X.
            List<DeviceProperty> systemProperties = collectSystemProperties(new HashMap<String, String>());
            List<DeviceProperty> collectedProperties = runDetectors();
            // System properties are appended after the detector results, into the mutable list
            // that runDetectors returns.
            collectedProperties.addAll(systemProperties);

            List<DevicePropertyModel> dbProperties = devicePropertyDao.getAllExcept(rootIndicatorNames);

            if (isPeriodicScan) {
                // Periodic mode returns just the diff; the forced branch returns every collected
                // property but still runs the diff, so the stored rows stay in step.
                changedProperties = computeChangedProperties(collectedProperties, dbProperties);
            } else {
                Log2.info(LogTag.PROPERTIES, "force mode resending all props");
                changedProperties = collectedProperties;
                computeChangedProperties(collectedProperties, dbProperties);
            }
        } catch (Exception e) {
            // Exceptions here are logged, not rethrown, so this path never triggers a retry; the
            // list assigned so far is returned, which is empty if the failure came before
            // assignment.
            Log2.error(LogTag.PROPERTIES, "Unable to process properties", e);
        }

        return changedProperties;
    }

    /**
     * Create list of "special" properties with values coming from given map,
     * if not exist in the given map, use the stored value or a false value
     *
     * @param tokenValues properties with values
     * @return list of system properties
     */
    private List<DeviceProperty> collectSystemProperties(final Map<String, String> tokenValues) {
        List<DeviceProperty> properties = new ArrayList<>();
        for (String identifier : specialPropertyNames) {
            // Each special name costs one database read.
            DevicePropertyModel entity = devicePropertyDao.getByKey(identifier);
            String defaultValue = entity == null ? Boolean.toString(false) : entity.value;
            if (tokenValues.get(identifier) != null) {
                defaultValue = tokenValues.get(identifier);
            }
            // Special properties carry no extra.
            properties.add(new DeviceProperty(identifier, defaultValue, null));
        }

        return properties;
    }

    @Override
    public String getSourceName() {
        // Matches the name passed to the cache file calls in buildInputData and
        // loadCachedProperties.
        return "DeviceProps";
    }

}
