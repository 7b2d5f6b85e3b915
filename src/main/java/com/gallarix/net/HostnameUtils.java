package com.gallarix.net;

/** Host name helpers for the certificate checks. */
public final class HostnameUtils {
    private HostnameUtils() {
    }

    /** True if {@code host} is an IPv4 or IPv6 literal, not a name; nothing is looked up. */
    public static boolean isIpAddress(String host) {
        if (host == null || host.isEmpty()) {
            return false;
        }
        if (host.indexOf(':') >= 0) {
            return host.matches("\\[?[0-9a-fA-F:.]+(%[\\w.]+)?]?");
        }
        String[] parts = host.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }
}
