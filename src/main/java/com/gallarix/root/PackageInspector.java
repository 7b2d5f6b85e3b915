/*
 * Wraps an injected PackageManager to read labels, install and update times, installer, version
 * strings and signing certificates, either for installed packages or for APK files on disk. Lookup
 * failures become fallback values such as "unknown", 0, null, "NA" or an empty list instead of
 * exceptions, some of them with a log line. getCertificates and getCertificateFingerprint work as
 * a pair: the first parses signatures into X.509 certificates, and the second hashes one
 * certificate into an uppercase hex string.
 */
package com.gallarix.root;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.gallarix.log.Log2;
import com.gallarix.log.LogTag;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Utility class for inspecting installed package.
 */
public class PackageInspector {

    private final PackageManager packageManager;

    @Inject
    public PackageInspector(final PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    /**
     * Get label for an installed app.
     *
     * @param appInfo application info.
     * @return app label.
     */
    public String getAppLabel(final ApplicationInfo appInfo) {
        String label;

        CharSequence labelCS = packageManager.getApplicationLabel(appInfo);
        // A null label maps to "unknown".
        label = labelCS != null ? labelCS.toString() : "unknown";
        return label;
    }

    /**
     * Get app label from an APK file.
     *
     * @param filePath path to APK file.
     * @return app label.
     */
    public String getApkLabel(final String filePath) {
        String label;

        // Flags 0 asks only for basic package data; a null result means the file could not be
        // parsed as a package.
        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(filePath, 0);
        if (archiveInfo == null) {
            return "unknown";
        }
        ApplicationInfo appInfo = archiveInfo.applicationInfo;
        // Pointing both source paths at the file lets loadLabel resolve the label resource from
        // the archive itself.
        appInfo.sourceDir = filePath;
        appInfo.publicSourceDir = filePath;
        Object labelObj = appInfo.loadLabel(packageManager);
        label = labelObj != null ? labelObj.toString() : "unknown";

        return label;
    }

    public long getFirstInstallTime(final String packageName) {
        // Stays 0 when the package is not installed; that case is swallowed without logging.
        long ts = 0;
        try {
            ts = packageManager.getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return ts;
    }

    public String getInstallerName(String packageName) {
        String installerName;
        // Catches every exception, not just a missing package, and returns null then. Null can
        // also come straight from PackageManager when no installer is recorded.
        try {
            installerName = packageManager.getInstallerPackageName(packageName);
        } catch (Exception e) {
            Log2.warning(LogTag.APP_LIST, "Failed to get installer", e);
            installerName = null;
        }

        return installerName;
    }

    public long getLastUpdateTime(final String packageName) {
        long ts;
        try {
            ts = packageManager.getPackageInfo(packageName, 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            Log2.warning(LogTag.APP_LIST, "Package not found, setting default update time");
            ts = 0;
        }

        return ts;
    }

    public boolean hasPackage(String packageName) {
        // True only when getApplicationInfo finds the package; a miss also writes a warning.
        return getApplicationInfo(packageName) != null;
    }

    public ApplicationInfo getApplicationInfo(String packageName) {
        try {
            // GET_META_DATA makes the returned info carry the manifest meta-data bundle.
            return packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log2.warning("Package not found: " + packageName);
            return null;
        }
    }

    public String getVersion(String packageName) {
        String version;

        try {
            PackageInfo packageInfo  = packageManager.getPackageInfo(packageName, 0);
            // Gives name/code: versionName "2.1" with versionCode 30 gives "2.1/30". Any
            // exception, including a missing package, gives "NA".
            version = formatVersion(packageInfo.versionName, packageInfo.versionCode);
        } catch (Exception e) {
            Log2.warning(LogTag.APP_LIST, "Unable to read package name for package: " + packageName);
            version = "NA";
        }

        return version;
    }

    /**
     * With appless true the certificates come from the APK file at publicSourceDir, otherwise from
     * the installed package of that name. Each signature blob is parsed as X.509 and may add
     * several certificates. A failing signature is logged and skipped, and a missing package or an
     * unparseable archive yields an empty list.
     */
    @SuppressWarnings("deprecation")
    public List<Certificate> getCertificates(final ApplicationInfo appInfo, boolean appless) {
        List<Certificate> certificates = new ArrayList<>();
        try {
            PackageInfo packageInfo;
            if (appless) {
                packageInfo = packageManager.getPackageArchiveInfo(appInfo.publicSourceDir, PackageManager.GET_SIGNATURES);
            } else {
                packageInfo = packageManager.getPackageInfo(appInfo.packageName, PackageManager.GET_SIGNATURES);
            }
            Signature[] signatures = packageInfo != null ? packageInfo.signatures : null;
            if (signatures != null) {
                for (Signature signature : signatures) {
                    byte[] signatureBytes = signature.toByteArray();
                    ByteArrayInputStream bais = new ByteArrayInputStream(signatureBytes);

                    CertificateFactory cf = null;
                    try {
                        cf = CertificateFactory.getInstance("X509");
                    } catch (CertificateException e) {
                        Log2.error("could not obtain certificate fingerprint for app: " + appInfo.packageName, e);
                    }
                    if (cf != null) {
                        try {
                            certificates.addAll(cf.generateCertificates(bais));
                        } catch (CertificateException e) {
                            Log2.error("could not obtain certificate fingerpring for app: " + appInfo.packageName, e);
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log2.error("could not obtain certificate fingerpring for app: " + appInfo.packageName, e);
        }

        return certificates;
    }

    /**
     * Hashes the whole DER encoding of the certificate with the named MessageDigest algorithm and
     * renders each digest byte as two hex digits. An unknown algorithm name throws
     * NoSuchAlgorithmException.
     */
    public String getCertificateFingerprint(final Certificate cert, final String algorithm) throws NoSuchAlgorithmException, CertificateEncodingException {
        StringBuilder hash = new StringBuilder();

        MessageDigest md = MessageDigest.getInstance(algorithm);
        byte[] publicKey = md.digest(cert.getEncoded());

        for (byte element : publicKey) {
            // Masking makes the byte unsigned, so -6 becomes 250 and prints "fa". A byte of 5
            // prints "5", so a leading zero keeps it at two digits. The result is uppercased at
            // the end, giving "FA05".
            String appendString = Integer.toString(element & 0xFF, 0x10);
            if (appendString.length() == 1)
                hash.append("0");
            hash.append(appendString);
        }

        return hash.toString().toUpperCase();
    }

    /**
     * Same format as getVersion, but read from an APK file; appName appears only in the log
     * message. A null archive result ends in the catch and yields "NA".
     */
    public String getArchiveVersion(String absolutePath, String appName) {
        String version;

        try {
            PackageInfo packageInfo  = packageManager.getPackageArchiveInfo(absolutePath, 0);
            version = formatVersion(packageInfo.versionName, packageInfo.versionCode);
        } catch (Exception e) {
            Log2.warning(LogTag.APP_LIST, "Unable to read package name for " + appName);
            version = "NA";
        }

        return version;
    }

    private String formatVersion(final String name, final int code) {
        return name + "/" + code;
    }

}
