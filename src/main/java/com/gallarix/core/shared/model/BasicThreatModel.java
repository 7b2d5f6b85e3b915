package com.gallarix.core.shared.model;

import com.gallarix.core.model.policy.details.PolicyMitigationDetails;
import com.gallarix.core.policy.enums.ThreatAction;
import com.gallarix.core.policy.enums.ThreatType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A detected threat: the fields every threat type shares. Subclasses add the type's own data
 * (MalwareInfo for apps and APKs, PropertyInfo for device properties, DeviceDetectedAttributeInfo
 * for SMS phishing, LocalFileThreatInfo for local files). Stored as a row of malware_list.
 */
public class BasicThreatModel {

    private String threatId;
    private ThreatType threatType;
    private List<ThreatAction> threatOn = new ArrayList<>();
    private List<ThreatAction> threatOff = new ArrayList<>();
    private long timestamp;
    private boolean active;
    private boolean removed;
    private String description;
    private boolean detectedOnServer;
    private Map<String, Map<String, String>> actionsParameters = new HashMap<>();
    private String riskLevel;
    private List<String> threatFactors = new ArrayList<>();
    private Map<String, String> groups = new HashMap<>();
    private PolicyMitigationDetails details;

    public BasicThreatModel() {
    }

    public String getThreatId() {
        return threatId;
    }

    public void setThreatId(final String threatId) {
        this.threatId = threatId;
    }

    public ThreatType getThreatType() {
        return threatType;
    }

    public void setThreatType(final ThreatType threatType) {
        this.threatType = threatType;
    }

    public List<ThreatAction> getThreatOn() {
        return threatOn;
    }

    public void setThreatOn(final List<ThreatAction> threatOn) {
        this.threatOn = threatOn;
    }

    public List<ThreatAction> getThreatOff() {
        return threatOff;
    }

    public void setThreatOff(final List<ThreatAction> threatOff) {
        this.threatOff = threatOff;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(final boolean active) {
        this.active = active;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(final boolean removed) {
        this.removed = removed;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public boolean isDetectedOnServer() {
        return detectedOnServer;
    }

    public void setDetectedOnServer(final boolean detectedOnServer) {
        this.detectedOnServer = detectedOnServer;
    }

    public Map<String, Map<String, String>> getActionsParameters() {
        return actionsParameters;
    }

    public void setActionsParameters(final Map<String, Map<String, String>> actionsParameters) {
        this.actionsParameters = actionsParameters;
    }

    public String getRiskLevel() {
        return riskLevel;
    }

    public void setRiskLevel(final String riskLevel) {
        this.riskLevel = riskLevel;
    }

    public List<String> getThreatFactors() {
        return threatFactors;
    }

    public void setThreatFactors(final List<String> threatFactors) {
        this.threatFactors = threatFactors;
    }

    public Map<String, String> getGroups() {
        return groups;
    }

    public void setGroups(final Map<String, String> groups) {
        this.groups = groups;
    }

    public PolicyMitigationDetails getDetails() {
        return details;
    }

    public void setDetails(final PolicyMitigationDetails details) {
        this.details = details;
    }

    /**
     * A short form for log lines: type, id and risk level.
     */
    public String toLogString() {
        return threatType + " " + threatId + " (risk " + riskLevel + ")";
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{threatId='" + threatId + "', threatType=" + threatType
                + ", timestamp=" + timestamp + ", active=" + active + ", removed=" + removed
                + ", detectedOnServer=" + detectedOnServer + ", riskLevel='" + riskLevel
                + "', threatFactors=" + threatFactors + ", groups=" + groups + '}';
    }
}
