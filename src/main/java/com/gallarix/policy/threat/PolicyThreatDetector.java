/*
 * Turns a policy into stored groups, stored mitigations and SDK settings, and uses those stored
 * records to build threat reports. applyPolicy writes the policy's groups and mitigations through
 * the two DAOs before it applies the configuration, so later detection calls read the newly stored
 * mapping. createThreatFromDetails looks up the mitigation for each of an app's threat factors,
 * maps it to its group and that group's summary, and returns a MalwareInfo with findings grouped
 * by group. createAttributeThreat does the same for a single device attribute and returns a
 * PropertyInfo, and both reports carry the show and remove alert actions.
 */
package com.gallarix.policy.threat;

import android.text.TextUtils;

import com.gallarix.appscan.AppRecord;
import com.gallarix.collections.CollectionUtils;
import com.gallarix.core.model.PolicyGroupModel;
import com.gallarix.core.model.PolicyMitigationModel;
import com.gallarix.core.model.policy.AttributeItem;
import com.gallarix.core.model.policy.PolicyGroupItem;
import com.gallarix.core.model.policy.PolicyMitigationItem;
import com.gallarix.core.model.policy.details.PolicyAppDetailsMetadata;
import com.gallarix.core.model.policy.details.PolicyDetailsFinding;
import com.gallarix.core.model.policy.details.PolicyDetailsMetadata;
import com.gallarix.core.model.policy.details.PolicyMitigationDetails;
import com.gallarix.core.policy.enums.RiskLevel;
import com.gallarix.core.policy.enums.ThreatAction;
import com.gallarix.core.shared.model.AppThreatFactorsDetails;
import com.gallarix.core.shared.model.BasicThreatModel;
import com.gallarix.core.shared.model.MalwareInfo;
import com.gallarix.core.shared.model.PropertyInfo;
import com.gallarix.database.PolicyGroupDao;
import com.gallarix.database.PolicyMitigationDao;
import com.gallarix.root.SecurityChecker;
import com.gallarix.root.ThreatDetectorBase;
import com.gallarix.settings.SdkConfig;
import com.gallarix.sdk.policy.model.Group;
import com.gallarix.sdk.policy.model.Mitigation;
import com.gallarix.sdk.policy.model.Policy;
import com.gallarix.threats2.ThreatRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

public class PolicyThreatDetector extends ThreatDetectorBase {
    private final SdkConfig sdkPersistenceManager;
    private final PolicyGroupDao policyGroupModelDao;

    @Inject
    public PolicyThreatDetector(PolicyMitigationDao policyMitigationModelDao,
                                PolicyGroupDao policyGroupModelDao, ThreatRepository malwareDetection, SecurityChecker utils,
                                SdkConfig sdkPersistenceManager) {
        super(policyMitigationModelDao, malwareDetection, utils);
        this.sdkPersistenceManager = sdkPersistenceManager;
        this.policyGroupModelDao = policyGroupModelDao;
    }

    /**
     * Converts the policy's groups and mitigations to DAO items and hands each complete list to
     * its sync call, groups first and mitigations second. A null list from getGroups or
     * getMitigations throws a NullPointerException in its loop.
     */
    private void storePolicy(Policy policy) {
        List<Group> groups = policy.getGroups();
        List<PolicyGroupItem> policyGroupItemList = new ArrayList<>();
        for (Group group : groups) {
            policyGroupItemList.add(new PolicyGroupItem(group.getGroup(), group.getSummary()));
        }
        policyGroupModelDao.syncGroups(policyGroupItemList);

        List<Mitigation> mitigations = policy.getMitigations();
        List<PolicyMitigationItem> policyMitigationitemList = new ArrayList<>();
        for (Mitigation mitigation : mitigations) {
            policyMitigationitemList.add(new PolicyMitigationItem(mitigation.getThreat(), mitigation.getGroup()));
        }
        policyMitigationDao.sync(policyMitigationitemList);
    }

    /**
     * Stores the policy first, then flattens getConfigurations() through the inherited
     * jsonToStringMap and lets the SDK config apply the resulting map. The returned set is
     * whatever applyConfiguration collected into diff, and it is empty if that call added nothing.
     */
    public Set<String> applyPolicy(Policy data) {
        storePolicy(data);

        Map<String, String> nameToValueMap = jsonToStringMap(data.getConfigurations());
        HashSet<String> diff = new HashSet<>();

        sdkPersistenceManager.applyConfiguration(nameToValueMap, diff);
        return diff;
    }

    @Override
    public MalwareInfo createThreatFromDetails(AppRecord app, AppThreatFactorsDetails detailsRecord) {
        // All factors are looked up in one call. A factor with no mitigation adds no group, but
        // every factor still appears in the result's threat factors.
        String[] factors = detailsRecord.getThreatFactors();
        List<PolicyMitigationModel> mitigations = policyMitigationDao.getByNames(factors);
        // If no factor matches a mitigation, the method falls through to return null.
        if (CollectionUtils.isNotEmpty(mitigations)) {
            Map<String, String> groupNames = new HashMap<>();
            Map<String, List<String>> threatFactorsByGroup = new HashMap<>();
            PolicyAppDetailsMetadata policyAppDetailsMetadata = new PolicyAppDetailsMetadata(app.getName(),
                    app.getPackageName(),
                    app.getAppID(),
                    app.getApkLocation());
            List<PolicyDetailsFinding> policyDetailsFindings = new ArrayList<>();
            PolicyMitigationDetails policyMitigationDetails = new PolicyMitigationDetails(policyAppDetailsMetadata, policyDetailsFindings);
            // The risk level is never changed below, so every report from this method carries
            // RiskLevel.UN.
            RiskLevel riskLevel = RiskLevel.UN;
            for (PolicyMitigationModel mitigation : mitigations) {
                PolicyMitigationItem mitigationItem = new PolicyMitigationItem(mitigation);
                String group = mitigationItem.getGroup();
                // Each mitigation triggers its own group lookup, even when its group repeats, and
                // the summary kept under a group name comes from the last lookup for it.
                PolicyGroupModel policyGroupModel = policyGroupModelDao.getGroupByName(group);
                PolicyGroupItem policyGroupItem = new PolicyGroupItem(policyGroupModel);
                groupNames.put(group, policyGroupItem.getSummary());

                // Collects factor names by mitigation group. For example, factors a and b in group
                // G1 and factor c in group G2 give {G1: [a, b], G2: [c]}, which becomes two
                // findings.
                List<String> threatFactorsList;
                if (threatFactorsByGroup.containsKey(group)) {
                    threatFactorsList = threatFactorsByGroup.get(group);
                } else {
                    threatFactorsList = new ArrayList<>();
                    threatFactorsByGroup.put(group, threatFactorsList);
                }
                threatFactorsList.add(mitigation.name);
            }
            // The findings follow HashMap key order, so their order in the details is not fixed.
            if (threatFactorsByGroup.size() > 0) {
                Set<String> keys = threatFactorsByGroup.keySet();
                for (String groupName : keys) {
                    List<String> threatFactorList = threatFactorsByGroup.get(groupName);
                    PolicyDetailsFinding policyDetailsFinding = new PolicyDetailsFinding(groupName, threatFactorList);
                    policyDetailsFindings.add(policyDetailsFinding);
                }
            }
            // Each mitigation adds a group entry, so this holds whenever the mitigation list was
            // non-empty.
            if (groupNames.size() > 0) {
                MalwareInfo malwareInfo = buildMalwareInfo(app);
                List<ThreatAction> on = new ArrayList<>();
                List<ThreatAction> off = new ArrayList<>();
                on.add(ThreatAction.SHOW_MALWARE_ALERT);
                off.add(ThreatAction.REMOVE_MALWARE_ALERT);
                malwareInfo.setThreatOn(on);
                malwareInfo.setThreatOff(off);
                malwareInfo.setDescription("");
                // Arrays.asList returns a fixed-size list backed by the factors array, so a change
                // to one shows in the other.
                malwareInfo.setThreatFactors(Arrays.asList(factors));
                malwareInfo.setRiskLevel(riskLevel.name());
                malwareInfo.setGroups(groupNames);
                malwareInfo.setDetails(policyMitigationDetails);
                return malwareInfo;
            }
        }
        return null;
    }


    /**
     * Builds a PropertyInfo for one device attribute. The details category comes from the
     * attribute name: rooted-state names map to root, then special properties map to network, and
     * everything else maps to device_settings.
     */
    @Override
    public BasicThreatModel createAttributeThreat(AttributeItem attribute, String value, String extra, final boolean onServer) {
        Map<String, String> groupNames = new HashMap<>();
        List<PolicyDetailsFinding> policyDetailsFindings = new ArrayList<>();
        PolicyDetailsMetadata policyDetailsMetadata;
        if (SecurityChecker.isRootedState(attribute.name)) {
            policyDetailsMetadata = new PolicyDetailsMetadata("root");
        } else if (utils.isSpecialProperty(attribute.name)) {
            policyDetailsMetadata = new PolicyDetailsMetadata("network");
        } else {
            policyDetailsMetadata = new PolicyDetailsMetadata("device_settings");
        }
        PolicyMitigationDetails policyMitigationDetails = new PolicyMitigationDetails(policyDetailsMetadata, policyDetailsFindings);

        String group;
        // Only a stored mitigation supplies a group. Without one, an attribute whose sha is in the
        // threat repository gets an empty group, and any other attribute returns null at once.
        PolicyMitigationModel mitigation = policyMitigationDao.getByName(attribute.threatFactor);
        if (mitigation != null) {
            PolicyMitigationItem mitigationItem = new PolicyMitigationItem(mitigation);
            group = mitigationItem.getGroup();
            PolicyGroupModel policyGroupModel = policyGroupModelDao.getGroupByName(group);
            PolicyGroupItem policyGroupItem = new PolicyGroupItem(policyGroupModel);
            groupNames.put(group, policyGroupItem.getSummary());
        } else {
            if (malwareDetection.containsThreat(attribute.sha)) {
                group = "";
            } else {
                return null;
            }
        }

        // TextUtils.isEmpty is true for null and for empty strings, so an empty group from either
        // branch ends here with null and no report is built.
        if (TextUtils.isEmpty(group)) {
            return null;
        }
        // This single-element list serves as both the finding's factors and the result's threat
        // factors.
        List<String> threatFactor = Arrays.asList(attribute.threatFactor);
        PolicyDetailsFinding policyDetailsFinding = new PolicyDetailsFinding(group, threatFactor);
        policyDetailsFindings.add(policyDetailsFinding);

        List<ThreatAction> threatOn = new ArrayList<>();
        threatOn.add(ThreatAction.SHOW_MALWARE_ALERT);
        List<ThreatAction> threatOff = new ArrayList<>();
        threatOff.add(ThreatAction.REMOVE_MALWARE_ALERT);

        PropertyInfo result = new PropertyInfo();
        result.setKey(attribute.name);
        result.setValue(value);
        result.setThreatId(attribute.sha);
        result.setThreatOn(threatOn);
        result.setThreatOff(threatOff);
        // The time is read in wall-clock milliseconds when the report is built, because the method
        // receives no timestamp for the attribute itself.
        result.setTimestamp(System.currentTimeMillis());
        result.setDetectedOnServer(onServer);
        result.setRiskLevel(RiskLevel.UN.name());
        result.setExtra(extra);
        result.setDescription("");
        result.setTitle("");
        result.setThreatFactors(threatFactor);
        result.setGroups(groupNames);
        result.setDetails(policyMitigationDetails);
        return result;
    }

    /**
     * This override always returns null, so policy detection produces no standalone app threat
     * here.
     */
    @Override
    public MalwareInfo createAppThreat(AppRecord app) {
        return null;
    }
}
