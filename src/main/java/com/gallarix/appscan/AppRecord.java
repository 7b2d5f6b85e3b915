/*
 * Wraps the shared base app info type as the app-scan record. The constructor forwards every field
 * to the base class, adding a fixed 0L and null for two extra base arguments. The other methods
 * only read back what the base holds. equals and hashCode defer wholly to the base, so two records
 * compare equal exactly when the base says so.
 */
package com.gallarix.appscan;

import com.gallarix.core.shared.model.AppBasicInfo;
import com.gallarix.core.shared.model.CertDetails;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppRecord extends AppBasicInfo {

    public AppRecord(String name, String version, String appID, String packageName, File source, String installer, long installTime,
                     long sizeBytes, List<CertDetails> fingerprints, int uid) {
        super(name, version, appID, packageName, source, installer, installTime, sizeBytes, fingerprints, 0L, uid, null);
    }

    /**
     * Returns one SHA-1 thumbprint per certificate entry, in list order, so an empty fingerprint
     * list gives an empty result.
     */
    public List<String> getSha1Thumbprints() {
        List<String> thumbprints = new ArrayList<>();
        for (CertDetails fingerprint : getFingerprints()) {
            thumbprints.add(fingerprint.getSha1Thumbprint());
        }
        return thumbprints;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        // The text lists every base field, including lastSigTime, under the base type's name.
        return "AppBasicInfo [name=" + getName() + ", version=" + getVersion() + ", appID=" + getAppID()
                + ", packageName=" + getPackageName() + ", apkLocation=" + getApkLocation() + ", installer="
                + getInstaller() + ", installTime=" + getInstallTime() + ", size=" + getSize() + ", lastSigTime="
                + getLastSigTime() + ", fingerprints=" + getFingerprints() + ", uid=" + getUid() + "]";
    }

}
