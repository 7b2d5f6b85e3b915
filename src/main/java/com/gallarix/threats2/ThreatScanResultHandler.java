/*
 * Reconciles a batch of scanned threats of one type with the threats already stored in the
 * repository, then reports what was added, changed or removed. Each public results method is
 * synchronized and passes its batch to processThreats. That method first stores every scanned
 * threat, then loads the previously saved threats and decides for each one whether it vanished,
 * changed in a way that needs replacing, or changed only in risk level or details. Subclasses
 * supply the hooks: onThreatFound runs before each add, hasOtherChanges and hasDetailChanges
 * extend the comparison, and onThreatsChanged receives the three result lists only when at least
 * one is non-empty.
 */
package com.gallarix.threats2;

import android.util.Pair;

import com.gallarix.collections.CollectionUtils;
import com.gallarix.core.policy.enums.ThreatType;
import com.gallarix.core.shared.model.BasicThreatModel;
import com.gallarix.core.shared.model.LocalFileThreatInfo;
import com.gallarix.core.shared.model.MalwareInfo;
import com.gallarix.database.DevicePropertyDao;
import com.gallarix.log.Log2;
import com.gallarix.log.LogTag;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.root.PackageInspector;
import com.gallarix.root.SecurityChecker;
import com.gallarix.text.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The repository, security checker and preferences are protected so subclass hooks can use them,
 * while the DAO and package inspector serve only the presence checks here.
 */
public abstract class ThreatScanResultHandler {
    protected final ThreatRepository malwareDetection;
    private final DevicePropertyDao devicePropertyModelDao;
    private final PackageInspector appUtils;
    protected final SecurityChecker utils;
    protected final ConfigPersistenceManager persistenceManager;

    public ThreatScanResultHandler(ThreatRepository malwareDetection, DevicePropertyDao devicePropertyModelDao,
            PackageInspector appUtils, SecurityChecker utils, ConfigPersistenceManager persistenceManager) {
        this.malwareDetection = malwareDetection;
        this.devicePropertyModelDao = devicePropertyModelDao;
        this.appUtils = appUtils;
        this.utils = utils;
        this.persistenceManager = persistenceManager;
    }

    /**
     * Returns true as soon as any listed path exists on disk, so an empty list yields false and an
     * APK threat with no paths counts as gone.
     */
    private boolean hasExistingPath(List<String> paths) {
        for (String path : paths) {
            if ((new File(path)).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Malware entries need a matching scan result plus either an existing APK path or a
     * still-installed package. Locally detected property threats depend only on the DAO and ignore
     * the scan result. Local-file threats need a scan result and their file on disk, and anything
     * else survives only if it was rescanned.
     */
    private boolean isThreatStillPresent(BasicThreatModel oldModel, BasicThreatModel newModel) {
        if (oldModel instanceof MalwareInfo) {
            MalwareInfo malwareInfo = (MalwareInfo) oldModel;
            boolean result;
            if (oldModel.getThreatType() == ThreatType.APK) {
                result = newModel != null && hasExistingPath(malwareInfo.getPaths());
            } else {
                result = newModel != null && appUtils.hasPackage(malwareInfo.getPackageName());
            }
            return result;
        } else if (oldModel.getThreatType().equals(ThreatType.PROPERTY) && !oldModel.isDetectedOnServer()) {
            return devicePropertyModelDao.existsForThreatId(oldModel.getThreatId());
        } else if (oldModel.getThreatType().equals(ThreatType.LOCAL_FILE)) {
            // Assumes every LOCAL_FILE threat is a LocalFileThreatInfo, because any other class
            // here would throw ClassCastException.
            LocalFileThreatInfo fileInfo = (LocalFileThreatInfo) oldModel;
            return newModel != null && (new File(fileInfo.getPath())).exists();
        }
        return newModel != null;
    }

    /**
     * Reached only for threats that isThreatChanged judged unchanged. A risk level difference is
     * logged and wins first; otherwise the subclass's hasDetailChanges decides. Null and empty
     * levels compare equal through valuesDiffer.
     */
    private boolean hasRiskLevelChanged(BasicThreatModel oldModel, BasicThreatModel newModel) {
        if (valuesDiffer(oldModel.getRiskLevel(), newModel.getRiskLevel())) {
            Log2.info(LogTag.THREATS, String.format("Risk Level has changed from %s to %s", oldModel.getRiskLevel(),
                    newModel.getRiskLevel()));
            return true;
        }
        return hasDetailChanges(oldModel, newModel);
    }

    /**
     * With fullScan false, only saved threats matching the scanned packages are compared, so apps
     * absent from this batch are never removed.
     */
    public synchronized void onApplicationsResults(List<BasicThreatModel> list, final boolean fullScan) {
        Log2.info(LogTag.THREATS, "onApplicationsResults start, full scan: " + fullScan);
        processThreats(list, ThreatType.APPLICATION, false, fullScan, null);
    }

    /**
     * Property results are always treated as a full scan of the PROPERTY type, and the scope is
     * only logged. isDetectedOnServer selects which stored properties are loaded for comparison.
     */
    public synchronized void onPropertiesResults(String scope, List<BasicThreatModel> list, final boolean isDetectedOnServer) {
        Log2.info(LogTag.THREATS, "onPropertiesResults start: " + scope);
        processThreats(list, ThreatType.PROPERTY, isDetectedOnServer, true, null);
    }

    /**
     * scanned must be non-null because its size is logged before the emptiness check. A non-null
     * subType on a full scan switches the loading of old threats to the DDA sub type query.
     */
    protected void processThreats(List<BasicThreatModel> scanned, ThreatType type, final boolean fromNetwork, final boolean wasFullScanForType,
            String subType) {
        List<BasicThreatModel> newThreatsFound = new ArrayList<>();
        List<Pair<BasicThreatModel, BasicThreatModel>> updatedThreatsFound = new ArrayList<>();
        List<BasicThreatModel> removedThreats = new ArrayList<>();
        // Keyed by threat id, so a later duplicate id in scanned replaces the earlier one and only
        // the last copy is compared against saved threats.
        Map<String, BasicThreatModel> mapScannedThreats = new HashMap<>();

        Log2.info(LogTag.THREATS, String.format("start processing threats [%s], size: [%s], full scan: [%s], from server: [%s]",
                type, scanned.size(), wasFullScanForType, fromNetwork));

        if (CollectionUtils.isNotEmpty(scanned)) {
            for (BasicThreatModel threatModel : scanned) {
                mapScannedThreats.put(threatModel.getThreatId(), threatModel);

                // Runs for every scanned threat, duplicates included, and before the threat is
                // stored.
                onThreatFound(threatModel);

                // Storing happens before loadOldThreats queries the repository, so the loaded list
                // can include threats stored in this same pass.
                boolean isNew = malwareDetection.addThreat(threatModel);
                // only report a new detection callback if it's not a duplicate
                if (isNew) {
                    newThreatsFound.add(threatModel);
                    Log2.warning(LogTag.THREATS, "found new threat: " + threatModel.toLogString());
                }
            }

            // Fires only while SecurityChecker reports disabled and only for APPLICATION or APK
            // batches. It fires even with an empty list when every scanned app was already stored.
            if (!SecurityChecker.isEnabled() && (type.equals(ThreatType.APPLICATION) || type.equals(ThreatType.APK))) {
                onNewApplicationThreats(newThreatsFound);
            }
        }

        // Old threats are loaded even when scanned is empty, so on a full scan every stored threat
        // of the type gets checked for removal.
        List<BasicThreatModel> savedThreatsOfType = loadOldThreats(type, subType, mapScannedThreats, wasFullScanForType, fromNetwork);

        Log2.info(LogTag.THREATS, "Comparing threats (" + type + ") new list [" + scanned.size() + "] to old list [" + savedThreatsOfType.size() + "]");

        for (BasicThreatModel savedThreat : savedThreatsOfType) {
            // A null match means the saved threat was not in this scan, and isThreatStillPresent
            // decides whether that still keeps it.
            BasicThreatModel newThreat = mapScannedThreats.get(savedThreat.getThreatId());
            // the threat could be deleted
            if (!isThreatStillPresent(savedThreat, newThreat)) {
                malwareDetection.removeMalwareThreat(savedThreat.getThreatId());
                removedThreats.add(savedThreat);
                Log2.info(LogTag.THREATS, "Threat not exist anymore: " + savedThreat.getThreatId());
            } else if (newThreat != null) {
                // A changed threat is replaced by removing and re-adding it, which runs
                // onThreatFound again. It counts as updated only if addThreat reports it new.
                if (isThreatChanged(savedThreat, newThreat)) {
                    String oldThreatId = savedThreat.getThreatId();
                    Log2.info(LogTag.THREATS, "Threat is changed, removing old: " + oldThreatId);
                    malwareDetection.removeMalwareThreat(oldThreatId);
                    onThreatFound(newThreat);
                    boolean isNew = malwareDetection.addThreat(newThreat);
                    if (isNew) {
                        updatedThreatsFound.add(new Pair<>(savedThreat, newThreat));
                    }
                } else if (hasRiskLevelChanged(savedThreat, newThreat)) {
                    // save threat status fields
                    newThreat.setActive(savedThreat.isActive());
                    // An in-place update that is never reported through onThreatsChanged.
                    malwareDetection.updateThreat(newThreat);
                }
            }
        }

        // Example: two new, zero updated and one removed gives true and one onThreatsChanged call,
        // while risk-level-only updates never count.
        boolean hasChanges = newThreatsFound.size() > 0 || updatedThreatsFound.size() > 0 || removedThreats.size() > 0;
        if (hasChanges) {
            Log2.info(LogTag.THREATS, String.format(
                    "threat list changed new: [%s], updated: [%s], removed: [%s]",
                    newThreatsFound.size(), updatedThreatsFound.size(), removedThreats.size()));
            onThreatsChanged(type, newThreatsFound, updatedThreatsFound, removedThreats);
        } else {
            Log2.info(LogTag.THREATS, "no changes in threat list");
        }
    }

    /**
     * A partial scan loads nothing when the batch was empty. Otherwise it loads the stored threats
     * with the scanned ids, or for APPLICATION and APK the stored threats with the scanned package
     * names, so same-package threats whose ids are missing from the scan end up removed. A full
     * scan loads all stored threats of the type, filtered by fromNetwork, or by DDA sub type when
     * one is given.
     */
    private List<BasicThreatModel> loadOldThreats(ThreatType type, String subType, Map<String, BasicThreatModel> mapScannedThreats,
            final boolean isFullScan, final boolean fromNetwork) {
        List<BasicThreatModel> savedThreatsOfType = new ArrayList<>();
        if (!isFullScan) {
            if (mapScannedThreats.size() > 0) {
                if (!type.equals(ThreatType.APPLICATION) && !type.equals(ThreatType.APK)) {
                    savedThreatsOfType = malwareDetection.getThreatsByIds(type, mapScannedThreats.keySet(), fromNetwork);
                } else {
                    Set<String> scannedPackageNames = new HashSet<>();
                    for (BasicThreatModel threatModel : mapScannedThreats.values()) {
                        // Assumes every APPLICATION or APK scan result is a MalwareInfo.
                        MalwareInfo malwareInfo = (MalwareInfo) threatModel;
                        scannedPackageNames.add(malwareInfo.getPackageName());
                    }
                    savedThreatsOfType = malwareDetection.getThreatsByPackages(type, scannedPackageNames);
                }
            }
        } else {
            if (subType == null) {
                savedThreatsOfType = malwareDetection.getThreatsByType(type, fromNetwork);
            } else {
                savedThreatsOfType = malwareDetection.getThreatsByDdaType(subType);
            }
        }
        return savedThreatsOfType;
    }

    /**
     * Null and empty count as the same value and the comparison is case-sensitive: ("", null)
     * gives false, ("", "High") gives true, ("High", "High") gives false.
     */
    protected boolean valuesDiffer(String s1, String s2) {
        if (StringUtils.isEmpty(s1) && StringUtils.isEmpty(s2)) {
            return false;
        } else if (StringUtils.isEmpty(s1) || StringUtils.isEmpty(s2)) {
            return true;
        }
        return !s1.equals(s2);
    }

    /**
     * Checks, in order, threat factors, the server-detection flag, then for apps the fast-analysis
     * flag and for APK the paths, and finally the subclass's hasOtherChanges. Mismatched ids or
     * types throw inside the try and, like any other exception, are logged and reported as
     * unchanged, so the caller then checks only risk level.
     */
    private boolean isThreatChanged(BasicThreatModel oldThreat, BasicThreatModel newThreat) {
        try {
            String threatId = newThreat.getThreatId();
            final ThreatType type = newThreat.getThreatType();
            if (!oldThreat.getThreatId().equals(threatId)) {
                throw new IllegalArgumentException(String.format("different ids [%s] [%s]", oldThreat.getThreatId(), threatId));
            }
            if (!oldThreat.getThreatType().equals(type)) {
                throw new IllegalArgumentException(String.format("different types [%s] [%s]", oldThreat.getThreatType(), type));
            }

            // common attributes
            if (!listsEqual(oldThreat.getThreatFactors(), newThreat.getThreatFactors())) {
                Log2.info(LogTag.THREATS, "threat change, threat factors, " + threatId);
                return true;
            }

            if (oldThreat.isDetectedOnServer() != newThreat.isDetectedOnServer()) {
                Log2.warning(LogTag.THREATS, "threat change, isDetectedOnServer, " + threatId);
                return true;
            }

            // app attributes
            if (ThreatType.APPLICATION.equals(type) || ThreatType.APK.equals(type)) {
                // we have an APP threat type
                MalwareInfo oldAppThreat = (MalwareInfo) oldThreat;
                MalwareInfo newAppThreat = (MalwareInfo) newThreat;
                if (oldAppThreat.isDetectedByFastAnalysis() != newAppThreat.isDetectedByFastAnalysis()) {
                    Log2.info(LogTag.THREATS, "threat change, isDetectedByFastAnalysis, " + threatId);
                    return true;
                }

                if (ThreatType.APK.equals(type)) {
                    if (!listsEqual(oldAppThreat.getPaths(), newAppThreat.getPaths())) {
                        Log2.info(LogTag.THREATS, "threat change, path, " + threatId);
                        return true;
                    }
                }
            }

            // we use the subclasses to compare the data
            return hasOtherChanges(oldThreat, newThreat);
        } catch (Exception e) {
            // we didn't crash, just log the error
            Log2.error(LogTag.THREATS, "Error in threat comparison", e);
            return false;
        }
    }

    /**
     * Two nulls are equal and a single null is not; otherwise CollectionUtils.hasSameElements
     * decides.
     */
    protected <T> boolean listsEqual(List<T> list1, List<T> list2) {
        if (list1 == null && list2 == null) {
            return true;
        } else if (list1 == null || list2 == null) {
            return false;
        }
        return CollectionUtils.hasSameElements(list1, list2);
    }

    /**
     * Called at most once per processThreats, after the repository already reflects every add and
     * removal. Each updated pair holds the saved threat first and the rescanned one second.
     */
    public abstract void onThreatsChanged(ThreatType threatType, List<BasicThreatModel> newThreats,
            List<Pair<BasicThreatModel, BasicThreatModel>> updated, List<BasicThreatModel> removed);

    /**
     * Invoked before addThreat for each scanned threat and again for each replacement of a changed
     * threat.
     */
    public abstract void onThreatFound(BasicThreatModel threat);

    /**
     * Receives only threats that addThreat reported new in this batch.
     */
    public abstract void onNewApplicationThreats(List<BasicThreatModel> applicationThreats);

    /**
     * Returning true makes the stored threat be removed, re-added and possibly reported as
     * updated.
     */
    public abstract boolean hasOtherChanges(BasicThreatModel oldModel, BasicThreatModel newModel);

    /**
     * Consulted only when the risk level is unchanged. Returning true leads to an in-place
     * updateThreat that keeps the saved active flag.
     */
    public abstract boolean hasDetailChanges(BasicThreatModel oldModel, BasicThreatModel newModel);

}
