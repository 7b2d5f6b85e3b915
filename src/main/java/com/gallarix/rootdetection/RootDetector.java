/*
 * Gathers root and unofficial-ROM indicators for the device and appends them as DeviceProperty
 * entries to a list supplied by the caller. runRootDetection drives the run: it applies one-time
 * and configuration-driven resets of persisted state, runs the unofficial ROM check, then runs the
 * checks enabled in the Root config through the IRootDetection helper, which fills one shared
 * RootStatus. determineRootState combines that status with the state held by RootDetectionManager
 * into Normal, RootedCommunity or RootedNonCommunity. The results are turned into properties,
 * persisted through ConfigPersistenceManager, and reported as a ROOT_DETECTION event. The cause of
 * a rooted state is stored as JSON so that a later configuration change can clear only the
 * matching flags.
 */
package com.gallarix.rootdetection;

import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.gallarix.collections.CollectionUtils;
import com.gallarix.core.common.consts.PropertiesConsts.RootIndicator;
import com.gallarix.core.common.utils.IRootDetection;
import com.gallarix.core.common.utils.RootDetectionState;
import com.gallarix.core.common.utils.RootStatus;
import com.gallarix.core.device.properties.model.DeviceProperty;
import com.gallarix.core.enums.RootDetectionType;
import com.gallarix.core.model.Detections.DetectionsAndroid.Root;
import com.gallarix.core.model.RootDetectionCause;
import com.gallarix.events.DeviceEventSource;
import com.gallarix.log.Log2;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.root.Preconditions2;
import com.gallarix.text.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.inject.Inject;

import static com.gallarix.core.common.utils.RootDetectionState.Normal;
import static com.gallarix.core.common.utils.RootDetectionState.RootedCommunity;
import static com.gallarix.core.common.utils.RootDetectionState.RootedNonCommunity;
import static com.gallarix.preferences.ConfigPersistenceManager.BooleanConfigKey.DM_VERITY_CHANGED;
import static com.gallarix.preferences.ConfigPersistenceManager.BooleanConfigKey.DM_VERITY_ON;
import static com.gallarix.preferences.ConfigPersistenceManager.BooleanConfigKey.DM_VERITY_PERVIOUS_STATUS;
import static com.gallarix.preferences.ConfigPersistenceManager.BooleanConfigKey.DM_VERITY_ROOT_STATE_WAS_RESET;
import static com.gallarix.preferences.ConfigPersistenceManager.BooleanConfigKey.ROOT_MOUNTED_CHANGED;
import static com.gallarix.preferences.ConfigPersistenceManager.BooleanConfigKey.ROOT_STATE_WAS_RESET;
import static com.gallarix.preferences.ConfigPersistenceManager.BooleanConfigKey.SHOULD_DETECT_ROOT_ADVANCED;
import static com.gallarix.preferences.ConfigPersistenceManager.BooleanConfigKey.SU_FILE_FOUND;
import static com.gallarix.preferences.ConfigPersistenceManager.BooleanConfigKey.UNOFFICIAL_ROM_DETECTION_ENABLED;
import static com.gallarix.preferences.ConfigPersistenceManager.BooleanConfigKey.VERITY_MODE_SKIP_VERITY_MODE_PROP;
import static com.gallarix.preferences.ConfigPersistenceManager.IntConfigKey.ANDROID_VERSION_IN_VERITY_MODE_LAST_CHECK;
import static com.gallarix.preferences.ConfigPersistenceManager.StringConfigKey.ROOT_DETECTION_CAUSE;
import static com.gallarix.preferences.ConfigPersistenceManager.StringConfigKey.UNOFFICIAL_ROMS_LIST;
import static com.gallarix.preferences.ConfigPersistenceManager.StringConfigKey.UNOFFICIAL_ROM_PACKAGE_LIST;
import static com.gallarix.preferences.ConfigPersistenceManager.StringConfigKey.VERITY_MODE_LAST_VALUE;

public class RootDetector {

    /**
     * Name of the persisted file that holds the baseline mount line; isMountInfoSaved tests for
     * this file to decide whether a baseline exists.
     */
    private static final String MOUNT_INFO = "mount_info";
    /**
     * Returned by getMountInfo when the mount line can't be read or saved, and then reported as
     * the MountInfo property value.
     */
    private static final String FAILED = "failed";

    private final ConfigPersistenceManager persistence;
    private final DeviceEventSource localServerService;
    private final RootDetectionManager rootDetectionManager;
    /**
     * Compiled once in the constructor and reused for every mountinfo line that checkMountMatch
     * scans.
     */
    private final Pattern mountMatchPattern;

    @Inject
    public RootDetector(ConfigPersistenceManager persistence,
                        DeviceEventSource localServerService,
                        RootDetectionManager rootDetectionManager) {
        this.persistence = persistence;
        this.localServerService = localServerService;
        this.rootDetectionManager = rootDetectionManager;
        // Matches a line where a letters-only top-level path is mounted rw with noatime or
        // relatime and is backed by ext4 on a loop device numbered 0 to 9 with
        // rw,seclabel,data=ordered options; find() lets the match sit anywhere in the line.
        this.mountMatchPattern = Pattern.compile("/[a-zA-Z]+ rw,(no|rel)atime.*?- ext4 /dev/block/loop[0-9] rw,seclabel,data=ordered");
    }

    /**
     * Check if the device has an Unofficial-Rom installed
     */
    private void checkUnofficialRom(final List<DeviceProperty> props, IRootDetection detection) {
        // With the flag off, a false AndroidUnofficialRom property is still added with no extra,
        // so the property appears in both branches.
        if (!persistence.getBoolean(UNOFFICIAL_ROM_DETECTION_ENABLED)) {
            Log2.info("unofficialRomCheck id flag OFF");
            props.add(new DeviceProperty(RootIndicator.AndroidUnofficialRom.name(), false, null));
            return;
        }

        String unofficialRomCheckExtra = null;
        // Both lists are parsed from persisted JSON arrays; parseRomList returns null when parsing
        // fails, and isNullOrEmpty below treats null like an empty list.
        final List<String> officialRomFilesystemIdList = parseRomList(persistence.getString(UNOFFICIAL_ROMS_LIST));
        final List<String> unofficialRomPackageList = parseRomList(persistence.getString(UNOFFICIAL_ROM_PACKAGE_LIST));
        String unofficialRomCheckResult = "false";

        // The check is skipped only when both lists are empty; one non-empty list is enough to
        // call runUnofficialRomCheck.
        if (CollectionUtils.isNullOrEmpty(officialRomFilesystemIdList) && CollectionUtils.isNullOrEmpty(unofficialRomPackageList)) {
            Log2.warning("unofficialRomCheck: there are no roms to check");
        } else {
            try {
                // A non-empty returned description counts as a positive result; if the call
                // throws, the extra stays null and the result stays "false".
                unofficialRomCheckExtra = detection.runUnofficialRomCheck(officialRomFilesystemIdList, unofficialRomPackageList);
            } catch (Exception e) {
                Log2.error("unofficialRomCheck: failed to run UnofficialRomCheck", e);
            }
            if (StringUtils.isNotEmpty(unofficialRomCheckExtra)) {
                Log2.info("unofficialRomCheck: Found Unofficial Rom");
                unofficialRomCheckResult = "true";
            }
        }
        // Here the result is passed as the string "true" or "false", while the disabled branch
        // passes a boolean.
        final DeviceProperty unofficialRomCheckProperty = new DeviceProperty(RootIndicator.AndroidUnofficialRom.name(), unofficialRomCheckResult, unofficialRomCheckExtra);
        props.add(unofficialRomCheckProperty);

    }

    /**
     * Resets the dm verity root state once, if this device id is in the persisted list.
     */
    private void resetDmVerityStateIfNeeded() {
        try {
            // DM_VERITY_ROOT_STATE_WAS_RESET makes this a one-shot: once it is set after a reset,
            // later runs skip the lookup entirely.
            if (!persistence.getBoolean(DM_VERITY_ROOT_STATE_WAS_RESET)) {
                // The ids to match come from getBlockedAppPackages; the device id must be a
                // non-empty exact entry in that list for the reset to happen.
                final List<String> affectedIds = persistence.getBlockedAppPackages();
                final String ourDeviceId = localServerService.getDeviceId();

                if (CollectionUtils.isNotEmpty(affectedIds) && StringUtils.isNotEmpty(ourDeviceId) && affectedIds.contains(ourDeviceId)) {
                    Log2.info("We found out that we need to reset our dm verity root state. device id: " + ourDeviceId);
                    resetDmVerityState();
                    // The flag is set only after resetDmVerityState returns, so if the reset
                    // throws, the flag stays unset and the reset is tried again on the next run.
                    persistence.setBoolean(DM_VERITY_ROOT_STATE_WAS_RESET, true);
                }
            }
        } catch (Exception e) {
            Log2.error("Failed to checkRootStatusReset", e);
        }
    }

    /**
     * Loads the persisted cause JSON and returns a new RootDetectionCause when nothing is stored,
     * when the JSON parses to null, or when parsing throws, so callers never receive null.
     */
    private RootDetectionCause getRootDetectionCause() {
        RootDetectionCause cause = null;
        try {
            final String causeJson = persistence.getString(ROOT_DETECTION_CAUSE);
            if (StringUtils.isNotEmpty(causeJson)) {
                final Gson gson = new Gson();

                cause = gson.fromJson(causeJson, RootDetectionCause.class);
            }

            if (cause != null) {
                return cause;
            }
        } catch (Exception e) {
            Log2.error("Failed to getRootDetectionCause", e);
        }
        return new RootDetectionCause();
    }

    /**
     * Runs a shell pipeline and returns only the first output line that mentions /system, or null
     * when there is none; the reader is closed and then the process is destroyed, even when
     * reading throws.
     */
    private String readMountInfo() throws IOException {
        final String command = "cat /proc/self/mountinfo | grep /system";

        String[] cmdArgs = {"sh", "-c", command};
        Process proc = Runtime.getRuntime().exec(cmdArgs);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream(), StandardCharsets.UTF_8));
            try {
                return reader.readLine();
            } finally {
                reader.close();
            }
        } finally {
            proc.destroy();
        }
    }

    /**
     * Removes every persisted dm-verity value, so the next dm check starts without a baseline, and
     * moves the manager back to Normal.
     */
    private void resetDmVerityState() {
        persistence.removeEncrypted(DM_VERITY_CHANGED.getKey());
        persistence.removeEncrypted(DM_VERITY_PERVIOUS_STATUS.getKey());
        persistence.removeEncrypted(DM_VERITY_ON.getKey());
        persistence.removeEncrypted(ANDROID_VERSION_IN_VERITY_MODE_LAST_CHECK.getKey());
        persistence.removeEncrypted(VERITY_MODE_LAST_VALUE.getKey());
        persistence.removeEncrypted(VERITY_MODE_SKIP_VERITY_MODE_PROP.getKey());
        rootDetectionManager.setState(RootDetectionState.Normal);
    }

    /**
     * Order matters: resets run against the stored cause before any check, the unofficial ROM
     * check runs even when root detection is disabled, and the advanced flag ends the run after
     * the su and Magisk hide checks. Any Exception or IncompatibleClassChangeError is logged and
     * swallowed, and props keeps whatever was added before the failure.
     */
    public void runRootDetection(List<DeviceProperty> props, IRootDetection rootUtils) {
        try {

            RootDetectionCause rootDetectionCause = getRootDetectionCause();
            final Root rootConfig = persistence.getRootDetections();
            // The resets may change the manager state and clear the fields of rootDetectionCause;
            // determineRootState later updates this same object, and saveRootStatus stores it at
            // the end.
            checkRootState(rootConfig, rootDetectionCause);

            checkUnofficialRom(props, rootUtils);

            if (!rootConfig.isEnabled()) {
                Log2.warning("Root detection is disabled by configuration");
                return;
            }

            Log2.info("Running RootDetection");

            final RootStatus rootStatus = createRootStatus();

            // A positive su result is added as a provisional ROOTED property; extractSuFileExtra
            // later removes it and moves it into rootStatus.
            if (rootConfig.getSuFileFound()) {
                Pair<RootDetectionType, String> suPair = rootUtils.runSuCheck(rootStatus);

                if (RootDetectionType.ROOTED.equals(suPair.first)) {
                    final DeviceProperty isRootedProperty = new DeviceProperty(RootIndicator.ROOTED.name(), true, suPair.second);
                    props.add(isRootedProperty);
                }
            }

            if (rootConfig.shouldDetectMagiskHide()) {
                rootUtils.runMagiskHideCheck(rootStatus);
            }

            // When advanced detection is off, the state is not re-evaluated, nothing is persisted
            // and no event is reported; the provisional su ROOTED property stays in props.
            boolean shouldDetectRootAdvanced = persistence.getBoolean(SHOULD_DETECT_ROOT_ADVANCED);
            if (!shouldDetectRootAdvanced) {
                Log2.info("Root Advanced Detection is turned off!");
                return;
            }

            String mountInfoLine;
            String suFileExtra;

            // Only the first run reads mountinfo; later runs get back the saved baseline line.
            mountInfoLine = getMountInfo();
            // Must run after the su check so that the provisional ROOTED entry exists; it also
            // sets the su flag on rootStatus, which determineRootState and the property builders
            // read.
            suFileExtra = extractSuFileExtra(props, rootStatus);

            boolean isMountMatch = false;

            // With mount checks off, isMountMatch stays false, and saveRootStatus then writes
            // false to ROOT_MOUNTED_CHANGED.
            if (rootConfig.getMountChange()) {
                isMountMatch = checkMountMatch();
                if (isMountMatch) {
                    Log2.info("Detected Root - on mount check (SUPartitionAdded)");
                }
            }
            // run DM check
            rootUtils.runDmCheck(rootStatus);

            // run rw check
            if (rootConfig.getPartitionRWPermission()) {
                rootUtils.runRwCheck(rootStatus);
            }

            if (rootConfig.getUnixSocketOpened()) {
                rootUtils.runSocketCheck(rootStatus);
            }

            if (rootConfig.getSystemProperty()) {
                rootUtils.runPropertyCheck(rootStatus);
            }

            rootUtils.runStatistics(rootStatus);

            // first is the rooted (community) flag and second is rootedNonCommunity; the call also
            // updates the manager state and may fill rootDetectionCause.
            Pair<Boolean, Boolean> stat = determineRootState(rootDetectionCause, rootStatus, isMountMatch);

            addDeviceProperties(props, stat, rootStatus, suFileExtra, isMountMatch, mountInfoLine);

            saveRootStatus(rootStatus, isMountMatch, rootDetectionCause);

            // Reports the state name only after determineRootState has written the new state.
            this.localServerService.reportEvent("ROOT_DETECTION", rootDetectionManager.getState().name());

        } catch (Exception e) {
            Log2.error("Failed to run root detection", e);
        } catch (IncompatibleClassChangeError e) {
            Log2.error("ERROR in root detection", e);
        }
    }

    RootStatus createRootStatus() {
        return new RootStatus();
    }

    public String getMountInfo() {
        // Once the mount_info file exists, its saved content is returned and /proc is not read
        // again; a null read or an exception gives "failed".
        if (isMountInfoSaved()) {
            Log2.info("Mount info base line exists. Exiting");
            try {
                String content = persistence.readFileText(MOUNT_INFO);
                return content != null ? content : FAILED;
            } catch (Exception e) {
                Log2.error("Could not read mount info content", e);
                return FAILED;
            }
        } else {
            String mountInfoLine;
            try {
                mountInfoLine = readMountInfo();
                Log2.info("Mount info file contains the following line: " + mountInfoLine);
                // An empty line is returned but not saved, so the next run reads /proc again; a
                // null line becomes "failed" below.
                if (StringUtils.isNotEmpty(mountInfoLine)) {
                    persistence.writeFileText(MOUNT_INFO, mountInfoLine);
                }
            } catch (Exception e) {
                Log2.error("Could not save mountinfo data", e);
                return FAILED;
            }
            return mountInfoLine != null ? mountInfoLine : FAILED;
        }
    }

    /**
     * Serialises the cause to JSON and stores it under ROOT_DETECTION_CAUSE; a null cause is
     * ignored and failures are only logged.
     */
    private void saveRootDetectionCause(final RootDetectionCause rootDetectionCause) {
        if (rootDetectionCause == null) {
            return;
        }

        try {
            final Gson gson = new Gson();
            final String causeJson = gson.toJson(rootDetectionCause);

            persistence.setString(ROOT_DETECTION_CAUSE, causeJson);
        } catch (Exception e) {
            Log2.error("Failed to setRootDetectionCause", e);
        }
    }

    /**
     * Resets the whole root state once, if this device id is in the persisted list.
     */
    private void resetRootStateIfNeeded(RootDetectionCause rootDetectionCause) {
        try {
            // Same one-shot pattern as the dm-verity reset, but it matches against
            // getTrustedAppPackages and clears all seven indicators through resetAll.
            if (!persistence.getBoolean(ROOT_STATE_WAS_RESET)) {
                final List<String> affectedIds = persistence.getTrustedAppPackages();
                final String ourDeviceId = localServerService.getDeviceId();

                if (CollectionUtils.isNotEmpty(affectedIds) && StringUtils.isNotEmpty(ourDeviceId) && affectedIds.contains(ourDeviceId)) {
                    Log2.info("We found out that we need to reset our root state. device id: " + ourDeviceId);
                    resetAll(rootDetectionCause);
                    // Set only after resetAll returns, so a failed reset is retried on the next
                    // run.
                    persistence.setBoolean(ROOT_STATE_WAS_RESET, true);
                }
            }
        } catch (Exception e) {
            Log2.error("Failed to checkRootStatusReset", e);
        }
    }

    void resetOnConfigurationChange(final Root newConfig, RootDetectionCause rootDetectionCause) {
        // In the Normal state there is no rooted state to undo, so configuration changes are
        // ignored.
        if (rootDetectionManager.getState() == Normal) {
            return;
        }

        // A disabled configuration clears every flag and returns the state to Normal.
        if (!newConfig.isEnabled()) {
            Log2.info("Root detection is disabled by configuration. Reset everything.");
            resetAll(rootDetectionCause);
            return;
        }

        // A flag needs a reset only when the detection recorded as a cause has since been turned
        // off. For example, cause.suFileFound is true and the config now returns false for
        // getSuFileFound, so needsSuReset is true and SU_FILE_FOUND is cleared. Turning a
        // detection on never triggers a reset.
        final boolean needsSuReset = !newConfig.getSuFileFound() && rootDetectionCause.getSuFileFound();
        final boolean needsDmVerityReset = !newConfig.getDmVerityChange() && rootDetectionCause.getDmVerityChange();
        final boolean needsPermissionReset = !newConfig.getPartitionRWPermission() && rootDetectionCause.getPartitionRWPermission();
        final boolean needsSocketReset = !newConfig.getUnixSocketOpened() && rootDetectionCause.getUnixSocketOpened();
        final boolean needsCompromisedPropReset = !newConfig.getSystemProperty() && rootDetectionCause.getSystemProperty();
        final boolean needsMountReset = !newConfig.getMountChange() && rootDetectionCause.getMountChange();
        final boolean needsMagiskHideReset = !newConfig.shouldDetectMagiskHide() && rootDetectionCause.isMagiskHide();
        final boolean hasNewConfiguration = needsSuReset
                || needsDmVerityReset
                || needsPermissionReset
                || needsSocketReset
                || needsCompromisedPropReset
                || needsMountReset
                || needsMagiskHideReset;

        Log2.info(String.format("Configuration changed, %sneed to reset the state (conf=%s, state=%s)",
                hasNewConfiguration ? "" : "no ", newConfig, rootDetectionCause));

        if (!hasNewConfiguration) {
            return;
        }

        // resetSelected always sets Normal and resets the whole cause, even when only one flag is
        // selected; only the persisted flags are cleared selectively.
        resetSelected(rootDetectionCause, needsSuReset, needsDmVerityReset, needsPermissionReset,
                needsSocketReset, needsCompromisedPropReset, needsMountReset, needsMagiskHideReset);
    }

    /**
     * Removes every ROOTED entry whose value equals the string "true" and marks the su file on
     * rootStatus; the extra of the last match wins, and "" is returned when nothing matches.
     * Removing the entry keeps the provisional su result from duplicating the final ROOTED
     * property.
     */
    private String extractSuFileExtra(final List<DeviceProperty> props, RootStatus rootStatus) {
        Iterator<DeviceProperty> it = props.iterator();
        String retVal = "";
        while (it.hasNext()) {
            final DeviceProperty prop = it.next();
            if (prop.getKey().equals(RootIndicator.ROOTED.name()) && prop.getValue().equals("true")) {
                retVal = prop.getExtra();
                rootStatus.setSuFile(true);
                it.remove();
            }
        }
        return retVal;
    }

    /**
     * Looks in /proc/self/mountinfo for a loop device ext4 mount matching the mount pattern.
     *
     * @return true if a match was found, otherwise the previously saved mount change flag
     */
    boolean checkMountMatch() {
        // Starting from the persisted flag keeps a past match true across runs while the mount
        // check stays enabled, because saveRootStatus writes the result back; only a reset or a
        // run with the mount check off sets it to false.
        boolean retVal = false;

        try {
            retVal = persistence.getBoolean(ROOT_MOUNTED_CHANGED);
            // Unlike readMountInfo, this reads every mountinfo line without a grep and stops at
            // the first line that matches.
            final Process proc = Runtime.getRuntime().exec("cat /proc/self/mountinfo");
            try {
                final BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream(), StandardCharsets.UTF_8));
                try {
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        if (mountMatchPattern.matcher(line).find()) {
                            Log2.info("Found mount match. Reporting device as rooted!");
                            retVal = true;
                            break;
                        }
                    }
                } finally {
                    reader.close();
                }
            } finally {
                proc.destroy();
            }
        } catch (Exception e) {
            // On failure, the method returns the value held so far, which is the persisted flag,
            // or true if a match came before the exception.
            Log2.error("Could not check mount match", e);
        }
        return retVal;
    }

    /**
     * Transitions: RootedNonCommunity never changes here; RootedCommunity drops to
     * RootedNonCommunity when the su file disappears; from any other state, su gives
     * RootedCommunity, a positive non-community detection or a mount match gives
     * RootedNonCommunity, and otherwise the state is Normal. Example: state Normal, no su,
     * dm-verity changed gives the pair (false, true) and the state RootedNonCommunity.
     */
    private Pair<Boolean, Boolean> determineRootState(RootDetectionCause rootDetectionCause, RootStatus rootStatus, boolean isMountMatch) {
        boolean rooted = false;
        boolean rootedNonCommunity = true;
        RootDetectionState state = rootDetectionManager.getState();
        // once RootedNonCommunity, the state stays there
        if (RootedNonCommunity.equals(state)) {
            Log2.info("current state is rooted non community it will always remain RootedNonCommunity");
            rooted = false;
            rootedNonCommunity = true;
        } else if (RootedCommunity.equals(state)) {

            if (!rootStatus.hasSuFile()) {
                Log2.info("su file is missing, state becomes RootedNonCommunity");
                state = RootedNonCommunity;
                rooted = false;
                rootedNonCommunity = true;
            } else {
                Log2.info("su file exists, state remains RootedCommunity");
                rooted = true;
                rootedNonCommunity = false;
            }
        } else if (rootStatus.hasSuFile()) {
            Log2.info("su file found, state becomes RootedCommunity");
            // Only the su field of the cause is set on this transition; the other fields keep
            // their earlier values.
            rootDetectionCause.setSuFileFound(true);
            rooted = true;
            rootedNonCommunity = false;
            state = RootedCommunity;
        } else {
            if ((!rootStatus.oneOfTheRootedNonCommunityDetectionsIsPositive()) && (!isMountMatch)) {
                Log2.info("state is Normal");
                state = Normal;
                rooted = false;
                rootedNonCommunity = false;
            } else {
                Log2.info("su file is missing, state becomes RootedNonCommunity");
                // The cause records which detections were positive when the state moved, so
                // resetOnConfigurationChange can later decide which configuration changes clear
                // it; while the state stays RootedNonCommunity, these fields are not refreshed.
                rootDetectionCause.setDmVerityChange(rootStatus.isDmVerityChanged());
                rootDetectionCause.setPartitionRWPermission(rootStatus.hasRwPermission());
                rootDetectionCause.setUnixSocketOpened(rootStatus.hasUnixSocketOpened());
                rootDetectionCause.setSystemProperty(rootStatus.isSystemProperty());
                rootDetectionCause.setMountChange(isMountMatch);
                rootDetectionCause.setMagiskHide(rootStatus.magiskHideSucceededAndDetected());
                state = RootedNonCommunity;
                rooted = false;
                rootedNonCommunity = true;
            }
        }

        // Written back on every run, even when the state has not changed.
        rootDetectionManager.setState(state);
        return Pair.create(rooted, rootedNonCommunity);
    }

    private void addDeviceProperties(List<DeviceProperty> props, Pair<Boolean, Boolean> stat, RootStatus rootState,
                                     String suFileExtra, boolean isMountMatch, String mountInfoLine) {
        // requireNonNull guards the unboxing of the pair values into primitives.
        boolean rooted = Preconditions2.requireNonNull(stat.first, "first");
        boolean rootedNonCommunity = Preconditions2.requireNonNull(stat.second, "second");

        // The same JSON summary is used as the extra of both the ROOTED and the RootedNonCommunity
        // properties.
        final String allInfo = buildDetectionJson(isMountMatch, rootState, suFileExtra);

        Log2.info("Extra data contains: " + allInfo);

        // This entry replaces the provisional ROOTED property that extractSuFileExtra removed.
        props.add(new DeviceProperty(RootIndicator.ROOTED.name(), rooted, allInfo));
        props.add(new DeviceProperty(RootIndicator.RootedNonCommunity.name(), rootedNonCommunity, allInfo));
        props.add(new DeviceProperty(RootIndicator.SUFileFound.name(), rootState.hasSuFile(), suFileExtra));
        props.add(new DeviceProperty(RootIndicator.PartitionWritable.name(), rootState.hasRwPermission(), null));
        props.add(new DeviceProperty(RootIndicator.SUPartitionAdded.name(), isMountMatch, null));
        props.add(new DeviceProperty(RootIndicator.DMVerityChanged.name(), rootState.isDmVerityChanged(), null));
        props.add(new DeviceProperty(RootIndicator.DMVerityDisabled.name(), !rootState.isDmVerityOn(), suFileExtra));
        props.add(new DeviceProperty(RootIndicator.UnixSocketOpened.name(), rootState.hasUnixSocketOpened(), null));
        props.add(new DeviceProperty(RootIndicator.SystemRootProperties.name(), rootState.isSystemProperty(), null));
        props.add(new DeviceProperty(RootIndicator.MountInfo.name(), mountInfoLine, null));
        props.add(new DeviceProperty(RootIndicator.MagiskInstalled.name(), rootState.isMagiskInstalled, null));
        props.add(new DeviceProperty(RootIndicator.Ports.name(), rootState.ports, null));
        props.add(new DeviceProperty(RootIndicator.MagiskHideDetected.name(), rootState.magiskHideSucceededAndDetected(), null));

    }

    /**
     * Persists this run's raw results as the baseline for later runs: checkMountMatch reads
     * ROOT_MOUNTED_CHANGED and buildDetectionJson reads SU_FILE_FOUND.
     */
    private void saveRootStatus(RootStatus rootStatus, boolean isMountMatch, RootDetectionCause rootDetectionCause) {
        persistence.setDMVeritiyChanged(rootStatus.isDmVerityChanged());
        persistence.setBoolean(DM_VERITY_ON, rootStatus.isDmVerityOn());
        persistence.setRWPartitionExists(rootStatus.hasRwPermission());
        persistence.setBoolean(ROOT_MOUNTED_CHANGED, isMountMatch);
        persistence.setUnixSocketOpened(rootStatus.hasUnixSocketOpened());
        persistence.setCompromiseProperty(rootStatus.isSystemProperty());
        persistence.setBoolean(SU_FILE_FOUND, rootStatus.hasSuFile());

        saveRootDetectionCause(rootDetectionCause);
        persistence.setMagiskHideDetected(rootStatus.magiskHideSucceededAndDetected());
    }

    /**
     * Parses a JSON array of strings and returns null when parsing throws; callers treat null the
     * same as an empty list.
     */
    private List<String> parseRomList(String roms) {
        List<String> ret = null;

        try {
            final Gson gson = new Gson();
            final Type type = new TypeToken<List<String>>() {
            }.getType();

            ret = gson.fromJson(roms, type);
        } catch (Exception e) {
            Log2.info("failed parse rom list", e);
        }

        return ret;
    }

    private void checkRootState(Root config, RootDetectionCause rootDetectionCause) {
        // both one-time resets run before resetOnConfigurationChange
        resetDmVerityStateIfNeeded();
        // resetOnConfigurationChange runs last so it sees the state left by the one-time resets;
        // if one of them already set Normal, it returns early.
        resetRootStateIfNeeded(rootDetectionCause);
        resetOnConfigurationChange(config, rootDetectionCause);
    }

    void resetAll(RootDetectionCause rootDetectionCause) {
        // Passing true for all seven flags clears every persisted indicator as well as the state
        // and the cause.
        resetSelected(rootDetectionCause, true, true, true, true, true, true, true);
    }

    void resetSelected(RootDetectionCause rootDetectionCause, boolean su, boolean dmverity, boolean partitionRw,
                       boolean unixSocket, boolean compromised, boolean rootMounted, boolean magiskHide) {

        // The state and the cause are reset and saved before any flag, whatever flags are
        // selected.
        rootDetectionManager.setState(Normal);
        rootDetectionCause.reset();
        saveRootDetectionCause(rootDetectionCause);

        if (su) {
            persistence.setBoolean(SU_FILE_FOUND, false);
        }
        if (dmverity) {
            // Clearing dm-verity also sets the state to Normal again through resetDmVerityState.
            resetDmVerityState();
        }
        if (partitionRw) {
            persistence.setRWPartitionExists(false);
        }
        if (unixSocket) {
            persistence.setUnixSocketOpened(false);
        }
        if (compromised) {
            persistence.setCompromiseProperty(false);
        }
        if (rootMounted) {
            persistence.setBoolean(ROOT_MOUNTED_CHANGED, false);
        }
        if (magiskHide) {
            persistence.setMagiskHideDetected(false);
        }
    }


    /**
     * Builds the extra JSON. rootedTypes lists each positive detection plus either suFileFound or
     * suFileNotFound, so it is never empty; per-indicator booleans follow, and output details
     * appear only for positive indicators. Example: a mount match without su gives
     * ["rootedMountChange","suFileNotFound"].
     */
    private String buildDetectionJson(boolean isMountMatch, RootStatus rootState, String suFileExtra) {

        final JsonObject json = new JsonObject();
        final JsonArray rootedTypes = new JsonArray();
        if (isMountMatch) {
            rootedTypes.add(new JsonPrimitive("rootedMountChange"));
        }

        if (rootState.isDmVerityChanged()) {
            rootedTypes.add(new JsonPrimitive("rootedDMVerify"));
        }

        if (rootState.hasRwPermission()) {
            rootedTypes.add(new JsonPrimitive("rootedRWSystem"));
        }

        if (rootState.hasUnixSocketOpened()) {
            rootedTypes.add(new JsonPrimitive("rootedSocket"));
        }

        if (rootState.hasSuFile()) {
            rootedTypes.add(new JsonPrimitive("suFileFound"));
        } else {
            rootedTypes.add(new JsonPrimitive("suFileNotFound"));
        }

        json.add("rootedTypes", rootedTypes);

        json.addProperty(RootIndicator.SUFileFound.name(), rootState.hasSuFile());
        if (rootState.hasSuFile()) {
            if (StringUtils.isNotEmpty(suFileExtra)) {
                json.addProperty("suFile", suFileExtra);
            }
            if (StringUtils.isNotEmpty(rootState.suFileDetection)) {
                json.addProperty("suFileDetection", rootState.suFileDetection);

            }
            if (StringUtils.isNotEmpty(rootState.suFileOutput)) {
                json.addProperty("suFileOutput", rootState.suFileOutput);
            }
        } else {
            // This runs before saveRootStatus, so SU_FILE_FOUND still holds the previous run's
            // value; true here means su was seen earlier and is now gone.
            final boolean foundBefore = persistence.getBoolean(SU_FILE_FOUND);
            json.addProperty("suFileRemoved", foundBefore);
        }

        final boolean hasRwPermission = rootState.hasRwPermission();
        json.addProperty(RootIndicator.PartitionWritable.name(), hasRwPermission);
        if (hasRwPermission && StringUtils.isNotEmpty(rootState.rwPermissionOutput)) {
            json.addProperty("rwPermissionOutput", rootState.rwPermissionOutput);
        }

        json.addProperty(RootIndicator.DMVerityChanged.name(), rootState.isDmVerityChanged());
        json.addProperty(RootIndicator.SUPartitionAdded.name(), isMountMatch);
        json.addProperty(RootIndicator.UnixSocketOpened.name(), rootState.hasUnixSocketOpened());
        json.addProperty(RootIndicator.MagiskHideDetected.name(), rootState.magiskHideSucceededAndDetected());

        final boolean isCompromised = rootState.isSystemProperty();
        json.addProperty(RootIndicator.SystemRootProperties.name(), isCompromised);
        if (isCompromised) {
            if (StringUtils.isNotEmpty(rootState.systemPropertyDetection)) {
                json.addProperty("systemPropertyDetection", rootState.systemPropertyDetection);
            }

            if (StringUtils.isNotEmpty(rootState.systemPropertyOutput)) {
                json.addProperty("systemPropertyOutput", rootState.systemPropertyOutput);
            }
        }

        json.addProperty(RootIndicator.MagiskHideDetected.name(), rootState.magiskHideSucceededAndDetected());
        final String magiskHideDescription = rootState.getMagiskHideDetectionDescription();
        // The Magisk hide description is added only when it is non-empty.
        if (StringUtils.isNotEmpty(magiskHideDescription)) {
            json.addProperty("magiskHideDescription", magiskHideDescription);
        }

        return json.toString();
    }

    private boolean isMountInfoSaved() {
        // The existence of the saved mount_info file marks that a baseline has been captured.
        return persistence.isFileExists(MOUNT_INFO);
    }

}
