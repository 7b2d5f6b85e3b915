/*
 * Checks whether the running app is signed with a certificate from a configured list, and reports
 * the result as a device property. collect calls isRepackaged. isRepackaged loads the expected
 * SHA-256 fingerprints from persisted config and compares them with the fingerprint of the app's
 * first signing certificate. A missing or empty list means the check passes. On a mismatch, a
 * thread is started that throws after about five seconds, and the property is still added with the
 * value true.
 */
package com.gallarix.repackaging;

import static com.gallarix.log.Log2.error;
import static com.gallarix.log.Log2.info;
import static com.gallarix.log.Log2.warning;
import static com.gallarix.log.LogTag.SDK;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.gson.Gson;
import com.gallarix.core.common.consts.PropertiesConsts;
import com.gallarix.core.device.properties.model.DeviceProperty;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.properties.DevicePropertyCollector;
import com.gallarix.root.PackageInspector;
import com.gallarix.settings.SdkConfig;

import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class AntiRepackageDetector implements DevicePropertyCollector {

    private final String packageName;
    private final ConfigPersistenceManager persistenceManager;
    private final PackageInspector appUtils;

    @Inject
    public AntiRepackageDetector(Context context, ConfigPersistenceManager persistenceManager, PackageInspector appUtils) {
        this.persistenceManager = persistenceManager;
        this.appUtils = appUtils;
        packageName = context.getPackageName();
    }

    // Crashes the app on a background thread after a short delay
    private void crashLater() {
        new Thread(() -> crashApp()).start();
    }

    /**
     * Returns an empty string when the app info, the certificates or the fingerprint calculation
     * are unavailable. Because empty entries are dropped from the expected set, an empty hash
     * never matches. Each of these cases therefore counts as repackaged whenever the list is
     * non-empty.
     */
    private String getAppCertificateHash() {
        String certHash = "";
        ApplicationInfo appInfo = appUtils.getApplicationInfo(packageName);
        if (appInfo == null) {
            warning(SDK, "Client app (package name: " + packageName + ") AppInfo isn't found");
        } else {
            try {
                List<Certificate> appCerts = appUtils.getCertificates(appInfo, false);
                if (!appCerts.isEmpty()) {
                    certHash = appUtils.getCertificateFingerprint(appCerts.get(0), "SHA256");
                    info(SDK, "Found client app (package name: " + packageName + ") certHash");
                } else {
                    warning(SDK, "Client app (package name: " + packageName + ") cert aren't found");
                }
            } catch (CertificateException | NoSuchAlgorithmException e) {
                error(SDK, "Failed to calculate certificate hash", e);
            }
        }
        return certHash;
    }

    /**
     * Parses the config as a JSON array of strings. Each entry is normalized by removing colons,
     * trimming and lowercasing, so " AB:CD " becomes "abcd". If Gson throws while parsing, the
     * exception reaches collect.
     */
    private Set<String> loadExpectedCertificates() {
        Set<String> certificatesSet = new HashSet<>();
        String appCertificatesDeviceConfig = persistenceManager.getString(SdkConfig.SdkKey.APP_CERTIFICATE_LIST);
        if (appCertificatesDeviceConfig == null || appCertificatesDeviceConfig.isEmpty()) {
            warning(SDK, "App certificate list dc is null or empty");
            return certificatesSet;
        }
        Gson gson = new Gson();
        String[] appCertHashes = gson.fromJson(appCertificatesDeviceConfig, String[].class);
        for (String appCertHash : appCertHashes) {
            appCertHash = appCertHash.replaceAll(":", "").trim().toLowerCase();
            if (!appCertHash.isEmpty()) {
                certificatesSet.add(appCertHash);
            }
        }
        return certificatesSet;
    }

    /**
     * An empty expected set returns false before any certificate is read.
     */
    private boolean isRepackaged() {
        Set<String> expectedSet = loadExpectedCertificates();
        if (expectedSet.isEmpty()) {
            return false;
        }
        // The actual fingerprint is only lowercased before the lookup, to match the lowercased
        // expected entries.
        String actualCertHash = getAppCertificateHash().toLowerCase();
        return !expectedSet.contains(actualCertHash);
    }

    /**
     * Sleeps for 5000 ms and then throws an unchecked exception on the calling thread. An
     * interruption only cuts the wait short; the throw still happens.
     */
    private static void crashApp() {
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            // ignore
        }

        throw new RuntimeException("Error (AR) bye bye");
    }

    /**
     * Fixed name under which this collector is identified.
     */
    @Override
    public String getName() {
        return "Tempered-app-certificate";
    }

    /**
     * Any exception raised during the check is logged, and in that case no property is added.
     */
    @Override
    public void collect(Collection<DeviceProperty> properties) {
        try {
            boolean isRepackaged = isRepackaged();
            if (isRepackaged) {
                crashLater();
            }
            properties.add(new DeviceProperty(PropertiesConsts.DeviceThreatType.AppCertificate.name(), isRepackaged, null));
        } catch (Exception e) {
            error(SDK, "Error while checking app anti repackaging", e);
        }
    }
}
