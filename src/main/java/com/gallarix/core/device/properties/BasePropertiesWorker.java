/*
 * Shared steps for workers that scan device properties. They diff a fresh property list against
 * stored rows and persist the result, forward properties to the ConnectivityListener, and turn
 * changed properties into policy threats. Subclasses call computeChangedProperties before
 * checkPropertiesPolicy, because the policy check reads threatId, value and extra back from the
 * database rather than from the DeviceProperty objects. getSourceName labels both the forwarded
 * list and the threat report.
 */
package com.gallarix.core.device.properties;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.gallarix.collections.CollectionUtils;
import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.common.work.BaseCoreWorker;
import com.gallarix.core.device.properties.model.DeviceProperty;
import com.gallarix.core.model.DevicePropertyModel;
import com.gallarix.core.model.policy.AttributeItem;
import com.gallarix.core.shared.model.BasicThreatModel;
import com.gallarix.log.LogTag;
import com.gallarix.log.Log2;
import com.gallarix.network2.ConnectivityListener;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.database.DevicePropertyDao;
import com.gallarix.root.ThreatDetectorBase;
import com.gallarix.sysprops.SystemPropertyScanner;
import com.gallarix.threats2.ThreatScanResultHandler;
import com.gallarix.text.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public abstract class BasePropertiesWorker extends BaseCoreWorker {


    protected @Inject ConfigPersistenceManager persistenceManager;

    @Inject
    SystemPropertyScanner attributePolicy;
    @Inject
    ThreatDetectorBase threatDetector;
    @Inject
    ThreatScanResultHandler threatReporter;
    @Inject
    CommonUtils commonUtils;
    @Inject
    DevicePropertyDao devicePropertyDao;

    @Inject
    ConnectivityListener propertyNotifier;


    /**
     * The constructor injects nothing; a subclass must inject the fields itself, as
     * DevicePropertiesWorker does with createComponent().inject(this).
     */
    public BasePropertiesWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    private List<String> getPropertiesKeys(List<DeviceProperty> properties) {
        List<String> identifier = new ArrayList<>();
        for (DeviceProperty property : properties) {
            identifier.add(property.getKey());
        }
        return identifier;
    }


    /**
     * Compute properties that have changed / added and update local DB
     *
     * @param newProperties new properties
     * @param oldProperties local(old) DB properties
     * @return List of properties that have changed / are new
     */
    protected List<DeviceProperty> computeChangedProperties(final List<DeviceProperty> newProperties, final List<DevicePropertyModel> oldProperties) {

        List<DevicePropertyModel> updateList = new ArrayList<>();
        List<DeviceProperty> changed = new ArrayList<>();
        Map<String, DeviceProperty> map = new HashMap<>();
        // Keying by getKey makes a later property with the same key overwrite an earlier one, so
        // only the last of them is compared.
        for (DeviceProperty property : newProperties) {
            map.put(property.getKey(), property);
        }
        // A null old list is treated like an empty one, so every new property is inserted and
        // reported.
        Map<String, DevicePropertyModel> dbProperties = new HashMap<>();

        // if no previous entries (first run)
        if (oldProperties != null) {
            for (DevicePropertyModel propertyModel : oldProperties) {
                dbProperties.put(propertyModel.key, propertyModel);
            }
        }

        // check for new/updated properties
        for (Map.Entry<String, DeviceProperty> entry : map.entrySet()) {
            String key = entry.getKey();

            try {
                DeviceProperty newProperty = entry.getValue();
                DevicePropertyModel oldProperty = dbProperties.get(key);
                if (oldProperty == null) {
                    // threatId is computed by commonUtils.sha256 from the key and value
                    // concatenated, and it is what checkPropertiesPolicy later passes to
                    // findAttribute.
                    updateList.add(new DevicePropertyModel(key, newProperty.getValue(), newProperty.getExtra(), commonUtils.sha256(key + newProperty.getValue()),
                            newProperty.getEventTimestamp()));
                    changed.add(newProperty);
                    Log2.info(LogTag.PROPERTIES, "adding new prop:" + newProperty);
                } else if (!StringUtils.areEqual(oldProperty.value, newProperty.getValue())) {
                    // Only a value difference counts; a changed extra or timestamp alone leaves
                    // the row and the result untouched. The stored model object is updated in
                    // place and queued for re-insertion.
                    oldProperty.value = newProperty.getValue();
                    oldProperty.threatId = commonUtils.sha256(oldProperty.key + oldProperty.value);
                    oldProperty.extra = newProperty.getExtra();
                    oldProperty.setEventTimestamp(newProperty.getEventTimestamp());
                    updateList.add(oldProperty);
                    changed.add(newProperty);
                    Log2.info(LogTag.PROPERTIES, "prop update: " + newProperty);
                }

            } catch (Exception e) {
                // A failure on one key is logged and skipped, so the remaining keys are still
                // processed.
                Log2.error(LogTag.PROPERTIES, "Got the following error when calculating added properties. for key: " + key, e);
            }
        }

        // check for deleted properties
        for (Map.Entry<String, DevicePropertyModel> entry : dbProperties.entrySet()) {
            String key = entry.getKey();
            try {
                DeviceProperty prop = map.get(key);
                if (prop == null) {
                    // Each stored key missing from the new list is deleted immediately, so the
                    // scope of oldProperties decides what can be deleted. Example: new {A=1, B=2}
                    // against stored {A=1, C=3} inserts B, deletes C, leaves A alone and returns
                    // [B].
                    devicePropertyDao.deleteByKey(key);
                    Log2.info(LogTag.PROPERTIES, "deleting prop: " + key);
                }
            } catch (Exception e) {
                Log2.error(LogTag.PROPERTIES, "Got the following error when calculating deleted properties. for key: " + key, e);
            }
        }

        // Inserts and updates are written in one insertAll call after the deletes; the returned
        // list follows HashMap order, not input order.
        if (CollectionUtils.isNotEmpty(updateList)) {
            devicePropertyDao.insertAll(updateList);
        }

        return changed;
    }


    /**
     * Send properties list to server
     *
     * @param properties properties to send
     */
    protected void sendProperties(final List<DeviceProperty> properties) {
        // send to server actual properties
        propertyNotifier.onPropertiesScanned(properties, getSourceName());
    }

    protected void checkPropertiesPolicy(final List<DeviceProperty> changedProperties) {
        // use changedProperties for comparison against Policy
        List<String> propertiesIdentifiers = getPropertiesKeys(changedProperties);

        ArrayList<BasicThreatModel> foundThreats = new ArrayList<>();

        // Rows are loaded by the changed keys, so the lookup uses the threatId just stored by
        // computeChangedProperties.
        List<DevicePropertyModel> propertyList = devicePropertyDao.getByKeys(propertiesIdentifiers);
        for (DevicePropertyModel property : propertyList) {
            AttributeItem detectedAttribute = attributePolicy.findAttribute(property.threatId);
            if (detectedAttribute != null) {
                BasicThreatModel t = threatDetector.createAttributeThreat(detectedAttribute, property.value, property.extra, false);
                if (t != null) {
                    foundThreats.add(t);
                }
            }
        }

        // The report is sent even when no threat was found, in which case the list is empty.
        threatReporter.onPropertiesResults(getSourceName(), foundThreats, false);
    }

    public abstract String getSourceName();
}
