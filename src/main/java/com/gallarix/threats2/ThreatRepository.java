/*
 * Wraps the lower-level com.gallarix.root.ThreatRepository store with logging, exception handling,
 * a removed-applications counter and on-device presence checks. Reads and single-threat writes are
 * synchronized on this instance, so they run one at a time against each other. Property-threat
 * cleanup takes key lists from SecurityChecker and passes them to the store for the PROPERTY type.
 * getActiveThreats filters the full threat list through isStillPresent, which asks PackageManager
 * whether an application is installed and checks the file system for other threats that have
 * paths. Most write methods log exceptions and return false or nothing instead of throwing.
 */
package com.gallarix.threats2;

import android.content.pm.PackageManager;

import com.gallarix.collections.CollectionUtils;
import com.gallarix.core.policy.enums.ThreatType;
import com.gallarix.core.shared.model.BasicThreatModel;
import com.gallarix.core.shared.model.MalwareInfo;
import com.gallarix.log.Log2;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.root.SecurityChecker;
import com.gallarix.text.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class ThreatRepository {
    private final ConfigPersistenceManager persistenceManager;
    private final SecurityChecker propertyUtils;
    private final PackageManager packageManager;
    private final Object lock = new Object();
    private final Set<Object> observers = new HashSet<>();
    /**
     * The underlying store, fully qualified because it shares this class's simple name. Every
     * query and write here is delegated to it.
     */
    private final com.gallarix.root.ThreatRepository threatUtils;

    @Inject
    public ThreatRepository(ConfigPersistenceManager persistenceManager, SecurityChecker propertyUtils, com.gallarix.root.ThreatRepository threatUtils, PackageManager packageManager) {
        this.persistenceManager = persistenceManager;
        this.propertyUtils = propertyUtils;
        this.threatUtils = threatUtils;
        this.packageManager = packageManager;
    }

    public synchronized List<BasicThreatModel> getAllThreats() {
        return this.threatUtils.getAllThreats();
    }

    public synchronized BasicThreatModel getThreat(final String threatId) {
        return this.threatUtils.getThreatById(threatId);
    }

    public synchronized boolean containsThreat(final String threatId) {
        return this.threatUtils.getThreatById(threatId) != null;
    }

    public synchronized List<BasicThreatModel> getThreatsByType(final ThreatType type, final boolean remote) {
        // The store is queried by the enum's name string, and remote selects by the store's server
        // flag.
        return this.threatUtils.getThreatsByTypeAndServerFlag(type.name(), remote);
    }

    public void removeDeviceSettingsPropertyThreats() {
        try {
            List<String> currRootedKeys = this.propertyUtils.getRootedKeys();
            List<String> compromisedProperties = this.propertyUtils.getSpecialPropertyNames();
            // This appends to the list returned by getRootedKeys, so that list must be modifiable.
            // If it is not, the catch below logs the error and nothing is deleted.
            currRootedKeys.addAll(compromisedProperties);
            // The combined rooted keys and special property names are handed to
            // deleteThreatsExceptKeys for the PROPERTY type.
            this.threatUtils.deleteThreatsExceptKeys(ThreatType.PROPERTY.name(), currRootedKeys);
        } catch (Exception ex) {
            Log2.error("Could not remove malware", ex);
        }
    }

    public synchronized boolean addThreat(final BasicThreatModel threat) {
        try {
            // A false result from the store is logged as an existing threat and returned
            // unchanged.
            boolean added = this.threatUtils.insertThreat(threat);

            String id = threat.getThreatId();
            if (added) {
                Log2.info("New threat added: " + id);
            } else {
                Log2.info("Threat already exists, skipping adding " + id);
            }

            return added;
        } catch (Exception ex) {
            Log2.error("Could not add malware to malware list", ex);
            // An exception also yields false, so callers cannot tell a failed insert from a
            // duplicate.
            return false;
        }

    }

    public synchronized List<BasicThreatModel> getThreatsByIds(ThreatType type, Collection<String> threatIds, boolean isFromServer) {
        return this.threatUtils.getThreatsByTypeAndIds(type.name(), threatIds, isFromServer);
    }

    public List<BasicThreatModel> getThreatsByPackages(ThreatType type, Collection<String> packages) {
        return this.threatUtils.getThreatsByTypeAndPackages(type.name(), packages);
    }

    public ArrayList<BasicThreatModel> getActiveThreats(boolean checkIfStillPresentOnDevice) {
        ArrayList<BasicThreatModel> threats = new ArrayList<>();

        for (BasicThreatModel threat : getAllThreats()) {

            // A threat is kept only if all three tests pass. Without the device check, for example
            // with the flag false, only isActive and isRemoved decide.
            if (isStillPresent(checkIfStillPresentOnDevice, threat) &&
                    threat.isActive() &&
                    !threat.isRemoved()) {

                threats.add(threat);
            }
        }

        return threats;
    }

    /**
     * Trace: with the flag false, or for a threat that is not MalwareInfo, the result is true. An
     * APPLICATION threat whose package is not installed gives false. For other types, paths
     * ["/a","/b"] where only /b exists gives true, an empty path list gives false, and null paths
     * give true.
     */
    private boolean isStillPresent(boolean checkIfStillPresentOnDevice, BasicThreatModel threat) {
        if (checkIfStillPresentOnDevice) {
            if (threat instanceof MalwareInfo) {
                MalwareInfo malwareInfo = (MalwareInfo) threat;
                if (malwareInfo.getThreatType() == ThreatType.APPLICATION) {
                    try {
                        // If no PackageManager was injected, application threats are treated as
                        // still present.
                        if (packageManager != null) {
                            // applications are checked for being installed, other types for their paths existing
                            packageManager.getApplicationInfo(malwareInfo.getPackageName(), 0);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        return false;
                    }
                } else if (malwareInfo.getPaths() != null) {
                    for (String path : malwareInfo.getPaths()) {
                        if (new File(path).exists()) {
                            return true;
                        }
                    }

                    return false;
                }
            }
        }

        return true;
    }

    public void removePropertyThreats() {
        try {
            List<String> compromisedProperties = this.propertyUtils.getSpecialPropertyNames();
            // Deletes only the special property names, unlike removeDeviceSettingsPropertyThreats,
            // which passes both key lists.
            this.threatUtils.deleteThreatKeys(ThreatType.PROPERTY.name(), compromisedProperties);
        } catch (Exception ex) {
            Log2.error("Could not remove malware", ex);
        }
    }

    public void removeRootedPropertyThreats() {
        try {
            List<String> currRootedKeys = this.propertyUtils.getRootedKeys();
            // Deletes only the currently rooted keys for the PROPERTY type.
            this.threatUtils.deleteThreatKeys(ThreatType.PROPERTY.name(), currRootedKeys);

        } catch (Exception ex) {
            Log2.error("Could not remove malware", ex);
        }
    }

    public synchronized List<BasicThreatModel> getThreatsByDdaType(final String type) {
        return this.threatUtils.getThreatsByType(type);

    }

    public synchronized void removeMalwareThreat(final String threatId) {
        try {
            // The store returns the removed threat's type name. An empty result skips the counter.
            String threatType = this.threatUtils.removeThreatById(threatId);
            if (StringUtils.isNotEmpty(threatType)) {
                // Only removed application threats bump the persisted count, for example from 3 to
                // 4.
                if (ThreatType.APPLICATION.name().equals(threatType)) {
                    int oldRemoveCount = this.persistenceManager.getInt(ConfigPersistenceManager.IntConfigKey.MALWARE_APPS_REMOVED_COUNT);
                    int newRemoveCount = oldRemoveCount + 1;
                    this.persistenceManager.setInt(ConfigPersistenceManager.IntConfigKey.MALWARE_APPS_REMOVED_COUNT, newRemoveCount);
                }
            }
        } catch (Exception ex) {
            Log2.error("Could not remove malware", ex);
        }
    }

    public synchronized void removeThreatsByType(final ThreatType type) {
        try {
            this.threatUtils.clearThreatsByType(type.name());
        } catch (Exception ex) {
            Log2.error("Could not remove malware", ex);
        }
    }

    public synchronized boolean updateThreat(final BasicThreatModel threatToUpdate) {
        try {
            boolean updated = this.threatUtils.updateThreat(threatToUpdate);

            if (updated) {
                Log2.info("Updating malware: " + threatToUpdate.getThreatId());
            } else {
                Log2.warning("Couldn't update malware: " + threatToUpdate.getThreatId());
            }

            return updated;
        } catch (Exception e) {
            Log2.error("Failed to updateDetectedMalware " + e);
        }
        // Reached only after an exception, because both normal paths return earlier.
        return false;
    }

    /**
     * Unlike the other write methods, exceptions from the store propagate to the caller here. An
     * empty input list skips the store call entirely.
     */
    public void removeThreats(ArrayList<BasicThreatModel> removeMalwareList) {
        List<String> threatIdsToDelete = new ArrayList<>();
        for (BasicThreatModel threatModel : removeMalwareList) {
            threatIdsToDelete.add(threatModel.getThreatId());
        }
        if (CollectionUtils.isNotEmpty(threatIdsToDelete)) {
            this.threatUtils.deleteThreatsByIds(threatIdsToDelete);
        }
    }
}
