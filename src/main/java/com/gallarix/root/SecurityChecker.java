/*
 * Gathers helper routines for device-security checks: it classifies property keys as rooted-state
 * or network-attack keys, hashes files, turns dotted version strings into sortable integers,
 * checks runtime permissions and toggles app components. The collaborators passed to the
 * constructor are kept in final fields and shared by the instance methods. SHA-1 fingerprints flow
 * fileFingerprint → computeSha1 → toHex, while content hashes flow sha256File → sha256Stream.
 * Subclasses supply processProperty and resolveProperty, and getUserAgent calls resolveProperty
 * with the app's package name.
 */
package com.gallarix.root;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.gallarix.diagnostics.StackTraceUtils;
import com.gallarix.core.common.consts.PropertiesConsts;
import com.gallarix.core.common.consts.PropertiesConsts.RootIndicator;
import com.gallarix.core.common.consts.PropertiesConsts.SpecialProperties;
import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.core.common.utils.RootDetectionState;
import com.gallarix.core.device.properties.model.DeviceProperty;
import com.gallarix.log.Log2;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.text.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class SecurityChecker {

    /**
     * Used only by the platform Log.w call in hasPermissions; every other message goes through
     * Log2.
     */
    private static final String TAG = "q";

    protected final Context context;
    protected final NetworkUtils networkUtils;
    protected final ConfigPersistenceManager persistenceManager;
    protected final PackageManager packageManager;
    protected final CommonUtils commonUtils;
    private final ConnectivityManager connectivityManager;


    public SecurityChecker(Context context, ConnectivityManager connectivityManager,
                           ConfigPersistenceManager persistenceManager,
                           PackageManager packageManager, CommonUtils commonUtils, NetworkUtils networkUtils) {
        this.context = context;
        this.connectivityManager = connectivityManager;
        this.networkUtils = networkUtils;
        this.persistenceManager = persistenceManager;
        this.packageManager = packageManager;
        this.commonUtils = commonUtils;
    }

    /**
     * ISO-8859-1 is a one-byte-per-character charset, so text.length() equals the encoded array's
     * length and the whole string is digested.
     */
    private String computeSha1(String text)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {

        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash;
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        sha1hash = md.digest();

        return toHex(sha1hash);
    }

    /**
     * pState must be non-null because equals is called on it; the two accepted names are the same
     * pair that getRootedKeys returns.
     */
    public static boolean isRootedState(String pState) {
        return (pState.equals(PropertiesConsts.RootIndicator.ROOTED.name()) ||
                pState.equals(RootDetectionState.RootedNonCommunity.name()));
    }


    /**
     * The hash covers the path plus the last-modified date string, not the file's bytes, so it
     * changes when the file is renamed or touched but not when content changes with the same
     * timestamp. Any failure is logged and yields null.
     */
    public String fileFingerprint(File file) {
        try {
            String ts = new Date(file.lastModified()).toString();
            return computeSha1(file.getPath() + ts);
        } catch (Exception e) {
            Log2.error("Failed to calculate sha1 from file", e);
            return null;
        }

    }


    /**
     * A fresh mutable list is built on each call, so callers may modify it without affecting later
     * calls.
     */
    public List<String> getRootedKeys() {
        List<String> rootedKeys = new ArrayList<>();
        rootedKeys.add(RootIndicator.ROOTED.name());
        rootedKeys.add(RootDetectionState.RootedNonCommunity.name());
        return rootedKeys;
    }

    public boolean isPathValid(String path) {
        return StringUtils.isValid(path);
    }


    /**
     * Compares against the same six names getSpecialPropertyNames returns; because equals is
     * called on the constants, a null key gives false.
     */
    public boolean isSpecialProperty(String key) {
        return (PropertiesConsts.SpecialProperties.ArpPoisoning.name().equals(key) ||
                PropertiesConsts.SpecialProperties.CertificatePinning.name().equals(key) ||
                PropertiesConsts.SpecialProperties.SSLStripping.name().equals(key) ||
                SpecialProperties.RogueAccessPointConnected.name().equals(key) ||
                PropertiesConsts.SpecialProperties.InvalidCertificate.name().equals(key) ||
                SpecialProperties.MitmTLSDowngrade.name().equals(key)
        );
    }

    public boolean isRootedProperty(String key) {
        // Passing false means DMVerityDisabled is not counted as rooted here.
        return isRootedPropertyCheck(key, false);
    }

    public int getTargetSdkVersion() {
        // 22 is returned unchanged if the package lookup throws NameNotFoundException.
        int targetSdkVersion = 22;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            Log2.error("Failed to get targetSdkVersion", e);
        }
        return targetSdkVersion;
    }

    public boolean isLocationPermissionGranted() {
        return hasLocationPermission(this.context);
    }


    /**
     * Convert maj.min.fix.revision to an integer number - sortable version code
     * The correct sort order is:
     * 1.2.3.4
     * 1.2.4.1
     * 1.3.0.4
     * 2.0.0.1
     * Versions up to 3.7.0.x use a narrower encoding for the min and fix levels than later versions.
     *
     * @return versionCode integer representing the version, or -1 if it can't be parsed
     */
    public int parseVersionCode(String versionName) {

        int versionCode = -1;

        // The split is on a literal dot, and anything other than exactly four tokens returns -1
        // without attempting to parse.
        String[] versionTokens = versionName.split("\\.");
        if (versionTokens.length != 4) {
            Log2.warning("versionName (" + versionName + ") can't be parsed (1)");
            return versionCode;
        }

        try {
            int maj = Integer.parseInt(versionTokens[0]);
            int min = Integer.parseInt(versionTokens[1]);
            int fix = Integer.parseInt(versionTokens[2]);
            int rev = Integer.parseInt(versionTokens[3]);

            if (maj <= 3 && min <= 7 && fix < 1) {
                versionCode = maj * 1000 * 100 * 1000 + min * 100 * 1000 + fix * 10 * 1000 + rev;
            } else {
                // Later versions scale min by 1,000,000 and fix by 100,000. Example: 4.2.0.8382
                // gives 400,000,000 + 2,000,000 + 0 + 8,382 = 402,008,382, which sorts above any
                // legacy code.
                versionCode = maj * 1000 * 100 * 1000 + min * 1000 * 1000 + fix * 100 * 1000 + rev;
            }
        } catch (Exception e) {
            Log2.error("versionName (" + versionName + ") can't be parsed (2)", e);
            versionCode = -1;
        }

        return versionCode;
    }

    /**
     * Emits two lowercase hex characters per byte, high nibble first, so a 20-byte SHA-1 digest
     * becomes 40 characters.
     */
    private String toHex(byte[] buf) {
        StringBuilder result = new StringBuilder();
        int i = 0;
        int len = buf.length;

        int ch;
        int ch2;
        while (i < len) {
            // Shifting promotes the signed byte to an int, and masking with 0xf drops the
            // sign-extended bits. For example, byte 0xAB (-85) becomes 0x0FFFFFFA after the shift,
            // and the mask leaves 0xA.
            ch = (buf[i] >>> 4) & 0xf;
            int c = 0;

            // The inner loop runs exactly twice per byte: the counter c stops it after the second
            // character, and the low nibble from ch2 is swapped in for the second pass.
            while (true) {
                // Digits map to ASCII '0'–'9' (48 onward), and values 10–15 map to 'a'–'f' (97
                // onward). Example: byte 0x3C yields '3' (3+48) then 'c' (12-10+97=99).
                if (ch >= 0 && ch <= 9) {
                    ch += 48;
                } else {
                    ch -= 10;
                    ch += 97;
                }

                result.append((char) ch);
                ch2 = (buf[i] >>> 0) & 0xf;
                if (c >= 1) {
                    break;
                }

                ++c;
                ch = ch2;
            }
            ++i;
        }

        return result.toString();
    }


    public List<String> getSpecialPropertyNames() {
        List<String> specialProperties = new ArrayList<String>();
        specialProperties.add(PropertiesConsts.SpecialProperties.ArpPoisoning.name());
        specialProperties.add(SpecialProperties.CertificatePinning.name());
        specialProperties.add(PropertiesConsts.SpecialProperties.SSLStripping.name());
        specialProperties.add(SpecialProperties.RogueAccessPointConnected.name());
        specialProperties.add(SpecialProperties.InvalidCertificate.name());
        specialProperties.add(SpecialProperties.MitmTLSDowngrade.name());
        return specialProperties;
    }


    public String getUserAgent() {
        String defaultUserAgent = System.getProperty("http.agent");
        return defaultUserAgent + " " + resolveProperty(this.context.getPackageName());
    }

    /**
     * Calculate the sha256 hash of a file
     *
     * @param updateFile file to calc the hash from
     * @return the file's sha256 hash
     */
    public String sha256File(final File updateFile) {
        try {
            // If the file cannot be opened, FileInputStream throws, and the exception is logged
            // and turned into null.
            return sha256Stream(new FileInputStream(updateFile));
        } catch (Exception e) {
            Log2.error(e.getMessage());
            return null;
        }
    }

    /**
     * Calculate sha256 hash of a stream
     *
     * @param is the stream
     * @return the hash for the stream
     */
    private String sha256Stream(final InputStream is) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            Log2.error(e.getMessage());
            return null;
        }
        // The stream is digested in 1 KB chunks, so memory use does not grow with file size.
        byte[] buffer = new byte[1024];
        StringBuilder hexString = new StringBuilder();
        try {
            int len;
            while ((len = is.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            byte[] hash = digest.digest();
            for (byte b : hash) {
                // Adding 0x100 forces three hex digits, and dropping the first keeps a leading
                // zero. Example: byte 0x0A becomes 266, then "10a", then "0a".
                hexString.append(Integer.toString((b & 0xFF) + 0x100, 16).substring(1));
            }
        } catch (IOException e) {
            Log2.error(e.getMessage());
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log2.error(e.getMessage());
            }
        }

        return hexString.toString();
    }

    public void setComponentEnabled(final ComponentName componentName, boolean enabled) {
        PackageManager packageManager = this.context.getPackageManager();
        // DONT_KILL_APP keeps the app's process running while the component state changes.
        packageManager.setComponentEnabledSetting(componentName, enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * returns true if the app is a system app
     */
    public boolean isSystemApp(final ApplicationInfo applicationInfo) {
        // Tests only the FLAG_SYSTEM bit, so any other flags set alongside it do not affect the
        // result.
        return ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }


    public String formatTimestamp(long timestamp) {
        return commonUtils.formatDate(timestamp);
    }

    /**
     * DMVerityDisabled counts as rooted only when the caller opts in; key must be non-null.
     */
    public boolean isRootedPropertyCheck(String key, boolean allowDMVerityDisableCheck) {
        boolean isRootedKey = key.equals(RootIndicator.ROOTED.name()) || key.equals(RootDetectionState.RootedNonCommunity.name());
        if (allowDMVerityDisableCheck) {
            return isRootedKey || key.equals(RootIndicator.DMVerityDisabled.name());
        } else {
            return isRootedKey;
        }
    }

    public String getStackTraceSummary(Throwable t) {
        String stackTraceSummary = null;
        if (t != null) {
            stackTraceSummary = StackTraceUtils.getStackTraceString(t);
            // Traces longer than 51 characters are cut to their first 50, and a null Throwable
            // yields null.
            if (StringUtils.isNotEmpty(stackTraceSummary) && stackTraceSummary.length() > 51) {
                stackTraceSummary = stackTraceSummary.substring(0, 50);
            }

        }
        return stackTraceSummary;
    }

    public static boolean isEnabled() {
        return true;
    }

    public String getVersion() {
        // This fixed string has the four-part form that parseVersionCode accepts.
        return "4.2.0.8382";
    }


    /**
     * returns true if the app is permitted to access location data
     *
     * @param context application context
     * @return whether the required location permission is granted
     */
    public static boolean hasLocationPermission(Context context) {
        boolean granted = hasPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION);
        Log2.info("Location permission granted: " + granted);
        return granted;
    }

    public static boolean hasPermissions(Context context, String... perms) {
        // Below Marshmallow, permissions are not checked at runtime, so the method returns true
        // without examining perms.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.w(TAG, "hasPermissions: API version < M, returning true by default");

            // before Marshmallow, permissions are granted at install time
            return true;
        }
        // Stops at the first permission that is not granted; an empty perms array yields true.
        for (String perm : perms) {
            boolean hasPerm = (ContextCompat.checkSelfPermission(context, perm) ==
                    PackageManager.PERMISSION_GRANTED);
            if (!hasPerm) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each subclass decides how a single DeviceProperty is handled.
     */
    public abstract void processProperty(DeviceProperty deviceProperty);

    /**
     * getUserAgent calls this with the package name and appends the result after the system agent
     * string.
     */
    protected abstract String resolveProperty(String key);

}
