/*
 * Decides whether the system OpenSSL library is exposed to Heartbleed by scanning its raw bytes.
 * isHeartbleedVulnerable reads the whole library file and looks for one of the version strings
 * registered in the constructor. Only if a version is found does it search for the heartbeat
 * extension marker; both searches use the same KMP byte search. A read failure or an unmatched
 * version reports not vulnerable. collect adds the result as a "true" or "false" string property.
 */
package com.gallarix.checks;

import com.gallarix.core.common.consts.PropertiesConsts.DeviceThreatType;
import com.gallarix.core.device.properties.model.DeviceProperty;
import com.gallarix.log.Log2;
import com.gallarix.properties.DevicePropertyCollector;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;

import javax.inject.Inject;

public class HeartbleedCheck implements DevicePropertyCollector {

    /**
     * Byte marker searched for in the library image; its presence is taken to mean the heartbeat
     * extension is compiled in.
     */
    private static final byte[] probePattern = new byte[]{'t', 'l', 's', '1', '_', 'h', 'e', 'a', 'r', 't', 'b', 'e', 'a', 't'};
    /**
     * Filled only by the constructor, in search order, as UTF-8 byte arrays so they can be matched
     * directly against file bytes.
     */
    private final ArrayList<byte[]> openSslVersions = new ArrayList<>();

    private String findOpenSslVersion(final byte[] fileData) {
        // The first listed version found wins and is the one logged. "OpenSSL 1.0.1 " carries a
        // trailing space, so it does not match the lettered versions.
        for (int i = 0; i < openSslVersions.size(); i++) {
            int detectedOpenSslVersionIndex = indexOfPattern(0, fileData, openSslVersions.get(i));
            if (detectedOpenSslVersionIndex > -1) {
                try {
                    return new String(openSslVersions.get(i), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        return "UNKNOWN";
    }

    private Boolean containsHeartbeatPattern(final byte[] fileData) {
        return indexOfPattern(0, fileData, probePattern) > -1;
    }

    @Override
    public void collect(Collection<DeviceProperty> results) {
        boolean isVulnerable = isHeartbleedVulnerable();
        results.add(new DeviceProperty(DeviceThreatType.HEARTBLEED.name(), Boolean.toString(isVulnerable), null ));
    }

    /**
     * Registration order matters because findOpenSslVersion returns the first entry it finds.
     */
    @Inject
    protected HeartbleedCheck() {
        addOpenSslVersion("OpenSSL 1.0.1-beta1");
        addOpenSslVersion("OpenSSL 1.0.1-beta2");
        addOpenSslVersion("OpenSSL 1.0.1-beta3");
        addOpenSslVersion("OpenSSL 1.0.1a");
        addOpenSslVersion("OpenSSL 1.0.1b");
        addOpenSslVersion("OpenSSL 1.0.1c");
        addOpenSslVersion("OpenSSL 1.0.1d");
        addOpenSslVersion("OpenSSL 1.0.1e");
        addOpenSslVersion("OpenSSL 1.0.1f");
        addOpenSslVersion("OpenSSL 1.0.1 ");
        addOpenSslVersion("OpenSSL 1.0.1 ");
        addOpenSslVersion("1.0.2-beta1");
    }
    private void addOpenSslVersion(final String openSSLLibVersion) {
        final Charset utf8 = Charset.forName("UTF8");
        openSslVersions.add(openSSLLibVersion.getBytes(utf8));
    }

    // Searches for a pattern inside some bytes, returning the index
    // Uses KMP string search
    private int indexOfPattern(final int startIndex, final byte[] data, final byte[] pattern) {
        // j counts how many pattern bytes are currently matched. On a mismatch it falls back
        // through the failure table instead of restarting, so the data is never rescanned. When j
        // reaches the pattern length, the start index is returned. For example, pattern "ab" in
        // data "xab" completes at i=2, giving 2-2+1=1.
        int i = startIndex;
        int j = 0;

        int[] fail = computeFailureTable(pattern);
        // A start index past the end of the data returns -1 without scanning.
        if (data.length < i) {
            return -1;
        }
        while (i < data.length) {
            while (j > 0 && pattern[j] != data[i]) {
                j = fail[j - 1];
            }
            if (pattern[j] == data[i]) {
                j++;
            }
            if (j == pattern.length) {
                return i - pattern.length + 1;
            }
            i++;
        }
        return -1;
    }

    /**
     * The elapsed time is measured across the read and both searches, and is logged only when the
     * library is found vulnerable.
     */
    private boolean isHeartbleedVulnerable() {
        final long timeStarted = System.currentTimeMillis();
        final String heartbeatBug = "Heartbleed";

        final File openSSLLibFilename = new File("/system/lib/libssl.so");

        byte[] openSSLcontents;
        try {
            openSSLcontents = readFileBytes(openSSLLibFilename);
        } catch (IOException e) {
            Log2.error(String.format("Error reading %s OpenSSL file", openSSLLibFilename.getAbsolutePath()), e);
            return false;
        }

        final String openSSLLibVersion = findOpenSslVersion(openSSLcontents);
        if (openSSLLibVersion.equals("UNKNOWN")) {
            // No vulnerable OpenSSL lib found so it is safe
            return false;
        }

        // A vulnerable version that has the heartbeat extension compiled in
        final boolean isVulnerable = containsHeartbeatPattern(openSSLcontents);

        final long timeTook = System.currentTimeMillis() - timeStarted;

        if (isVulnerable) {
            Log2.info(String.format("OpenSSL Library Version: %s. " + heartbeatBug + " is vulnerable Time took: %sms",
                    openSSLLibVersion, timeTook));
        }

        return isVulnerable;
    }

    /**
     * fail[i] is the length of the longest proper prefix of the pattern that is also a suffix of
     * pattern[0..i]. For the pattern "abab" the table is [0,0,1,2].
     */
    private int[] computeFailureTable(byte[] pattern) {
        int[] fail = new int[pattern.length];

        int m = pattern.length;
        int j = 0;
        int i = 1;

        while (i < m) {
            while (j > 0 && pattern[j] != pattern[i]) {
                j = fail[j - 1];
            }
            if (pattern[j] == pattern[i]) {
                j++;
            }
            fail[i] = j;
            i++;
        }
        return fail;
    }

    /**
     * The buffer is sized from File.length cast to int. readFully throws EOFException if the file
     * yields fewer bytes than that.
     */
    private byte[] readFileBytes(final File openSSLLibFilename) throws IOException {
        byte[] b = new byte[(int) openSSLLibFilename.length()];
        DataInputStream openSSLLib = new DataInputStream(new FileInputStream(openSSLLibFilename));
        openSSLLib.readFully(b);
        openSSLLib.close();
        return b;
    }

    @Override
    public String getName() {
        return "HEARTBLEED";
    }
}
