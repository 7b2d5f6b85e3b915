/*
 * Serializable value object for one installed app: identity, version, installer, timestamps,
 * certificates, splits, and a JSON text of device indicators that addIndicators extends. Equality
 * and hashing cover identity and install fields but leave out size, lastSigTime, fingerprints and
 * the split list. toString leaves out the indicators and splits. The full constructor rejects a
 * null name, version, appId or packageName and normalizes installer and the split list, while the
 * no-argument constructor and the setters accept any value.
 */
package com.gallarix.core.shared.model;

import com.gallarix.collections.CollectionUtils;
import com.gallarix.log.Log2;
import com.gallarix.text.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppBasicInfo implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -1103396643937984340L;

    private String name;
    private String version;
    private String appID;
    private String packageName;
    private String apkLocation;
    private String installer;
    private long installTime;
    private long size;
    private long lastSigTime;
    /**
     * Starts as an empty list, but setFingerprints and the full constructor can replace it with
     * null.
     */
    private List<CertDetails> fingerprints = new ArrayList<>();
    private int uid;
    private String deviceIndicators;
    private List<AppSplit> appSplitList = new ArrayList<>();


    public AppBasicInfo() {
        super();
    }

    /**
     * Parses the stored JSON, or starts from an object with an empty device_indicators array, then
     * appends each entry parsed as a JSON object. For example, with deviceIndicators null and
     * indicators ["{\"a\":1}"], the result is {"device_indicators":[{"a":1}]}. A null or empty
     * list leaves the field untouched.
     */
    public void addIndicators(List<String> indicators) {
        try {
            if (CollectionUtils.isNotEmpty(indicators)) {
                JSONObject newJsonObj;
                if (StringUtils.isNullOrEmpty(deviceIndicators)) {
                    newJsonObj = new JSONObject("{\"device_indicators\": []}");
                } else {
                    newJsonObj = new JSONObject(deviceIndicators);
                }

                JSONArray indicatorsArr = newJsonObj.optJSONArray("device_indicators");

                // Covers stored JSON that lacks the key or holds a non-array under it; putOpt
                // replaces any such value.
                if (indicatorsArr == null) {
                    indicatorsArr = new JSONArray();
                    newJsonObj.putOpt("device_indicators",indicatorsArr);
                }

                for (String indicatorJson : indicators) {
                    indicatorsArr.put(new JSONObject(indicatorJson));
                }

                // Assigned only after every entry has parsed. If the stored text or any entry is
                // not valid JSON, the catch logs it and the field keeps its old value, so entries
                // parsed before the failure are dropped.
                deviceIndicators = newJsonObj.toString();
            }
        } catch (Exception e) {
            Log2.error("Failed to add indicators", e);
        }
    }

    /**
     * Compares apkLocation, appID, installTime, installer, name, packageName, version,
     * deviceIndicators and uid. deviceIndicators is compared as raw text, so the same JSON with a
     * different key order or spacing is unequal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AppBasicInfo other = (AppBasicInfo) obj;

        if (apkLocation == null) {
            if (other.apkLocation != null) {
                return false;
            }
        }
        else if (!apkLocation.equals(other.apkLocation)) {
            return false;
        }

        if (appID == null) {
            if (other.appID != null) {
                return false;
            }
        }
        else if (!appID.equals(other.appID)) {
            return false;
        }

        if (installTime != other.installTime) {
            return false;
        }

        if (installer == null) {
            if (other.installer != null) {
                return false;
            }
        }
        else if (!installer.equals(other.installer)) {
            return false;
        }

        if (name == null) {
            if (other.name != null) {
                return false;
            }
        }
        else if (!name.equals(other.name)) {
            return false;
        }

        if (packageName == null) {
            if (other.packageName != null) {
                return false;
            }
        }
        else if (!packageName.equals(other.packageName)) {
            return false;
        }

        if (version == null) {
            if (other.version != null) {
                return false;
            }
        }
        else if (!version.equals(other.version)) {
            return false;
        }

        if (deviceIndicators == null) {
            if (other.deviceIndicators != null) {
                return false;
            }
        }
        else if (!deviceIndicators.equals(other.deviceIndicators)) {
            return false;
        }

        if (uid != other.uid) {
            return false;
        }

        return true;
    }

    public String getApkLocation() {
        return apkLocation;
    }

    public String getAppID() {
        return appID;
    }

    /**
     * Returns the stored list itself, so changes made through it change this object.
     */
    public List<AppSplit> getAppSplitList() {
        return appSplitList;
    }

    public String getDeviceIndicators() {
        return deviceIndicators;
    }

    public List<CertDetails> getFingerprints() {
        return fingerprints;
    }

    public long getInstallTime() {
        return installTime;
    }

    public String getInstaller() {
        return installer;
    }

    public long getLastSigTime() {
        return lastSigTime;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getSize() {
        return size;
    }

    public int getUid() {
        return uid;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Hashes the same fields equals compares except uid, so equal objects always get equal hashes.
     * The long installTime is folded by XOR of its two 32-bit halves.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((apkLocation == null) ? 0 : apkLocation.hashCode());
        result = prime * result + ((appID == null) ? 0 : appID.hashCode());
        result = prime * result + (int) (installTime ^ (installTime >>> 32));
        result = prime * result + ((installer == null) ? 0 : installer.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((packageName == null) ? 0 : packageName.hashCode());
        result = prime * result + ((version == null) ? 0 : version.hashCode());
        result = prime * result + ((deviceIndicators == null) ? 0 : deviceIndicators.hashCode());
        return result;
    }

    public void setApkLocation(final String apkLocation) {
        this.apkLocation = apkLocation;
    }

    public void setAppID(final String appID) {
        this.appID = appID;
    }
    public void setAppSplitList(List<AppSplit> appSplitList) {
        this.appSplitList = appSplitList;
    }

    public void setDeviceIndicators(String deviceIndicators) {
        this.deviceIndicators = deviceIndicators;
    }

    public void setFingerprints(final List<CertDetails> fingerprints) {
        this.fingerprints = fingerprints;
    }

    public void setInstallTime(final long installTime) {
        this.installTime = installTime;
    }

    public void setLastSigTime(final long lastSigTime) {
        this.lastSigTime = lastSigTime;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setPackageName(final String packageName) {
        this.packageName = packageName;
    }

    public void setSize(final long size) {
        this.size = size;
    }

    public void setUid(final int uid) {
        this.uid = uid;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "AppBasicInfo [name=" + name + ", version=" + version + ", appID=" + appID + ", packageName="
            + packageName + ", apkLocation=" + apkLocation + ", installer=" + installer + ", installTime=" + installTime
            + ", size=" + size + ", lastSigTime=" + lastSigTime + ", fingerprints=" + fingerprints + ", uid=" + uid
            + "]";
    }

    /**
     * Null becomes an empty string here and in the full constructor, but the no-argument
     * constructor leaves installer null.
     */
    public void setInstaller(String installer) {
        this.installer = installer == null ? "" : installer;
    }

    /**
     * Throws NullPointerException, with the parameter name as its message, if name, version, appId
     * or packageName is null. The other arguments may be null.
     */
    public AppBasicInfo(final String name, final String version, final String appId, final String packageName,
                        final File apkLocation, final String installer, final long installTime, final long size,
                        final List<CertDetails> fingerprints, final long lastSigTime, final int uid, final List<AppSplit> appSplitList) {
        super();
        Objects.requireNonNull(name, "name");
        Objects.requireNonNull(version, "version");
        Objects.requireNonNull(appId, "appId");
        Objects.requireNonNull(packageName, "packageName");
        this.name = name;
        this.version = version;
        appID = appId;
        this.packageName = packageName;
        // Keeps only the File's path string; a null File stores null.
        this.apkLocation = apkLocation != null ? apkLocation.getPath() : null;
        this.installer = installer == null ? "" : installer;
        this.installTime = installTime;
        this.size = size;
        // Stored as given, so the caller and this object share the list, and null is kept.
        this.fingerprints = fingerprints;
        this.lastSigTime = lastSigTime;
        this.uid = uid;
        // A null split list becomes an empty list, so callers get an empty list rather than null
        // unless setAppSplitList later stores null.
        if (appSplitList == null) {
            this.appSplitList = new ArrayList<>();
        } else {
            this.appSplitList = appSplitList;
        }
    }

}
