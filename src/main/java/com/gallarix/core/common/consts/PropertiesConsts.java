/*
 * Holds fixed strings and enums that pair threat factor names with fixed hexadecimal identifiers,
 * along with server attribute names. Each enum constant exposes its pair through getThreatFactor
 * and getThreatId. Constants built without arguments carry null for both values, so callers must
 * handle null. Nothing here changes after class loading, because interface fields are implicitly
 * static and final and every enum field is final.
 */
package com.gallarix.core.common.consts;

public interface PropertiesConsts {

    /**
     * These settings labels end in a colon, unlike the bare factor name on the next line, so the
     * two cannot be used in place of each other.
     */
    String SETTINGS_SYSTEM_ADB_ENABLED = "Settings.System.ADB_ENABLED:";
    String ADB_ENABLED_TF = "ADB_ENABLED";

    /**
     * The factor value UNKNOWN_SOURCES shares no wording with the settings key above it, so
     * neither can be derived from the other by string rules.
     */
    String SETTINGS_SYSTEM_INSTALL_NON_MARKET_APPS = "Settings.System.INSTALL_NON_MARKET_APPS:";
    String INSTALL_NON_MARKET_APPS_TF = "UNKNOWN_SOURCES";

    /**
     * These ids belong to the two settings factors and are kept as loose constants rather than
     * enum entries, in the same hexadecimal form the enums use.
     */
    String INSTALL_NON_MARKET_APPS_SHA = "39af64febd0c25a8b7a1f7433435f8563a20c370ec0ff28437c1de15ff353d63";
    String ADB_ENABLED_SHA = "fcb89a2cd3c9ece949c13db6af204e849097c168c3373adf6c99cbe96e5278d6";

    /**
     * These attribute names have no paired id. The first value, OLD_APP_VERSION_ALLOWED, does not
     * match its constant name, so a search by value and a search by name find different things.
     */
    String SERVER_ATTR_APP_VERSION_NOT_UPDATED = "OLD_APP_VERSION_ALLOWED";
    String SERVER_ATTR_POLICY_NOT_COMPLIANT = "TF_POLICY_NOT_COMPLIANT";
    String SERVER_ATTR_OS_VERSION_RISK_HIGH = "OS_VERSION_RISK_HIGH";
    String SERVER_ATTR_OS_VERSION_RISK_MEDIUM = "OS_VERSION_RISK_MEDIUM";
    String SERVER_ATTR_OS_VERSION_RISK_LOW = "OS_VERSION_RISK_LOW";
    String SERVER_ATTR_OUTDATED_OS_VERSION = "OUTDATED_OS_VERSION_ANDROID";

    /**
     * APP_VERSION, ONP_VERSION, DEVICE_ACTIVE_ADMINS and HasGooglePlayServices use the no-argument
     * constructor, so both getters return null for them. Every other constant returns a non-null
     * name and id.
     */
    enum DeviceThreatType {
        APP_VERSION,
        ONP_VERSION,
        HEARTBLEED("TF_HB_OS", "60137ba4dd07161323c58bf4d0e606a399a1f123485f2df2f7e50e160e511af2"),
        DEVICE_ACTIVE_ADMINS,
        SELinuxNonEnforcing("SELINUX__NON_ENFORCING", "90902d12575e3d39ce163415c90ff1c6fd65a40d8f7fca3921c03e2edcb61466"),
        NoScreenLockProtection("NO_SCREEN_LOCK_PROTECTION", "cddb69c9374675eae14edeb53475ceff855631456a185507a5633edc639ec62b"),
        SecurityPatchNotUpdated("SECURITY_PATCH__NOT_UPDATED", "688bfad606540f0b6338e4b13c1e96e4fa3dd26212541fa89e7177d4e4d82c83"),
        DataNotEncrypted("DATA__NOT_ENCRYPTED", "71fbdb08cf1dcecd4ffb7ad4201f404960365d9225d72b306d09a0c676f6e124"),
        HasGooglePlayServices,
        androidNotificationsDisabled("TF_CPNO_NOTIFICATION_PRM", "bc9368bd3d3634e28f9f3a56587be86c5e7369060b33f1667dcf36482b1576d4"),
        androidNoLocationPermission("TF_CPNO_LOCATION_PRM", "7380e1457ede56112af1671539ac39386110ee9e6b28fedd922c59f99fb66605"),
        androidLocationServiceOff("TF_CP_LOCATION_SERVICE_OFF", "9fecc23ad14cbe7f32c10e890751f812c2b10652b05f8560483903878cf25294"),
        AndroidNoExternalStoragePermission("TF_CPNO_EXTERNAL_STORAGE_PERMISSION", "19b60f0d7f62033f0733382bd320bd8a0fe8fd460321f56f74e413e9f42a0622"),
        VpnServiceDisabledAndroid("TF_CP_VPN_SERVICE__OFF", "41c76650a6708aa4333893bbe38cf2b11efe8ff3b50ecbf5bb7036558c6dafda"),
        VpnServiceSuspendedAndroid("TF_NETWORK_SECURITY_SUSPENDED", "3dde45ea3feb3dc1ff9e9dc65f0cbbc8bce15825466598bc5db648c8a34435c5"),
        SslInspectionCANotInstalled("SSL_INSPECTION_CA__NOT_INSTALLED", "7e0983dbfd625f8b2a84af7837dfcce89c88c7eeb44aca186a932115a8686b54"),
        BatteryOptimizerIgnoreDisabled("TF_CPNO_IGNORE_BATTERY_OPTIMIZER", "8797a5c910d11e819581158d7c42e3eacb79a06b9a110797c806b9e00a973ca0"),
        AppCertificate("TF_TEMPERED_APP_CERTIFICATE", "c016e2e1d443fcfd84d21d5c718f6f9e65b172c7505a35266bd20dad3382940a"),
        VpnLockdown("TF_VPN_LOCKDOWN_ENABLED", "f33363d99f137bf9b1113fa24f66f8953b333b819a3c757464c72cc5c4abdc70"),
        KnoxPermissionNotGranted("KNOX_PERMISSION_NOT_GRANTED", "72d93a3e5a26832c443e016dd2a0efb51a0ad4869289197c211cb4d3d2ef548a"),
        AndroidNoSMSPermission("TF_CPNO_SMS_PERMISSION", "c5417c92ffeaf36e506f7d95817a416bcc21aa97238ffd1026a86bb21a507e43"),
        AudioCodecCVE("TF_AUDIOCODEC_CVE", "feed5943f75034919993132d4b08726e555a7c8dce933cee967f0c00b0f8decd");

        /**
         * These fields are package-private, so code in this package can read them without the
         * getters. Being final, each is fixed for its constant.
         */
        final String tf;
        final String sha;

        /**
         * Delegates with two nulls, so both final fields are still assigned exactly once.
         */
        DeviceThreatType() {
            this(null, null);
        }

        /**
         * For example, HEARTBLEED returns "TF_HB_OS", while APP_VERSION returns null.
         */
        public String getThreatFactor() {
            return tf;
        }

        /**
         * The name and id come from the same constructor call, so in this enum a null id always
         * goes with a null name.
         */
        public String getThreatId() {
            return sha;
        }

        /**
         * Enum constructors are implicitly private, so the constants declared above are the only
         * instances.
         */
        DeviceThreatType(String tf, String sha) {
            this.tf = tf;
            this.sha = sha;
        }
    }

    /**
     * This enum has only the two-argument constructor, so every constant must supply both a name
     * and an id. For the constants shown, neither getter returns null.
     */
    enum SpecialProperties {
        /* Common Network */
        Captive("CAPTIVE_PORTAL", "9fd45cf38437f22cf607f1ad0ad034cb5adcf68bbb4730196cb3ce54bcf45621"),
        CertificatePinning("MITM_CERT_PINNING_FAIL", "2b3730da821f38e2645925b4b04b4e4e672ef9a431505c3fa7f2aa0f0dbed11d"),
        SSLStripping("MITM_SSL_STRIPING", "03d67ea510bda6d4a8ba2b45bcd879f65b2fcddd03ec00ae58570180b002f0bf"),
        InvalidCertificate("MITM_INVALID_CERT", "03145d397a76edf06ac882c7f2d6adcafca8e36e030105a3a5ef1224adc5b303"),
        ArpPoisoning("MITM_ARP_POISONING", "ae94089706c7ee84fd3f1c55b233ec9647e8bf0f33fbc73ead58acaaa52917a0"),
        MitmTLSDowngrade("MITM_TLS_DOWNGRADE", "2f2e0c6b9ff6dd0d0ca7ac7b390bba2c3514a114a42405256461357325cfb05c"),
        MitmMitigationVpn("MITM_MITIGATION_VPN", "a0ff465ba18f66f3f70dcdd184ab08b51e5af072c48d6e3a81230f380cb89b7b"),

        /* WIFI */
        RogueAccessPointConnected("TF_ROGUE_ACCESS_POINT_CONNECT", "af34b751d4badd675305995c501553775b361608782db2f0aa1acc36bee6f73a"),

        BlueBorneVulnerability("BLUEBORN_EXPLOIT", "731f7cbe3cbc1b14727a579ee0a2e4947779cabe72cd8557558ccfc36cdf6cb9"),
        /* Network properties */
        AdbTcpOpenPort("ADB_TCP__OPEN_PORT", "cc76081fc17ee12b402ececa73caed46349cb329e9cfb5a0daab9e4cc37580d9"),

        AutoSuspendExceededLimit("TF_NETWORK_SECURITY_AUTO_SUSPEND_ABUSED", "a581935c914da5fd634d4d099eafa8cae05566b833bc16824ce355fc0b7f903f"),

        /* ANDROID ENTERPRISE */
        AeNotInstalledInPersonalProfile("ANDROID_ENT_PERSONAL_PROFILE_NOT_INSTALLED", "d2d3683b067f202533964e4dd2b03280e87a4f6c610f281acc7df2b139d42c35"),

        /* safe_dns */
        SafeDNSSetupFailed("TF__SAFE_DNS__SETUP_FAILED", "4044f3f95a2e67ef4aec70f60da961f7305850ce9567eb8b280ac95c94f0233c"),
        /**
         * The semicolon after the last constant is required before the enum can declare fields and
         * a constructor.
         */
        WifiInsecureStatus("TF_WIFI_INSECURE_STATUS", "12dadefbb6a10c10527f68932acacce30f88ba9528a71b7bb76a89ecaa464584");

        final String tf;
        final String sha;

        SpecialProperties(String tf, String sha) {
            this.tf = tf;
            this.sha = sha;
        }

        public String getThreatFactor() {
            return tf;
        }

        public String getThreatId() {
            return sha;
        }
    }

    /**
     * ROOTED through AndroidUnofficialRom carry a name and id. The entries from SUPartitionAdded
     * onward use the no-argument constructor, so both getters return null for them.
     */
    enum RootIndicator {
        ROOTED("ROOTED", "2caddaad07f95f572467e893298f997ca4d1cc07a57404374f642dd12b89d988"),
        RootedNonCommunity("ROOTED__NON_COMMUNITY", "afce781dd6f17aae6b2094f200cc29109d65b3e38f95a948457b3fdd054e4359"),
        DMVerityActivated("DM_VERITY__ACTIVATED", "14f2413bab5ee5db7b34989ad96d844e2e55e82f4241e9ff317d5bc7c56042ef"),
        DMVerityDisabled("DM_VERITY__DISABLED", "04699e81fc5081d783dec68d48242cf06a11cc4ba00a8cc2e35419f4da85bf49"),
        AndroidUnofficialRom("UNOFFICIAL_ROM", "9c98bc70ebaa5d143116dadeb1de2fe32885551d8b9f1ba820357305adf5c845"),
        /* root_detection */
        SUPartitionAdded,
        SystemPartitionWritable,
        SUFileFound,
        PartitionWritable,
        DMVerityChanged,
        UnixSocketOpened,
        SystemRootProperties,
        MountInfo,
        MagiskInstalled,
        Ports,
        MagiskHideDetected;

        final String tf;
        final String sha;

        /**
         * Passes nulls to the two-argument constructor so the final fields are still set once.
         */
        RootIndicator() {
            this(null, null);
        }

        public String getThreatFactor() {
            return tf;
        }

        public String getThreatId() {
            return sha;
        }

        /**
         * Stores the given values unchanged, and null is allowed.
         */
        RootIndicator(String tf, String sha) {
            this.tf = tf;
            this.sha = sha;
        }
    }

    /**
     * VPN state properties that are reported with the special (network) properties.
     */
    enum VpnProperties {
        /**
         * This constant has the same name as DeviceThreatType.VpnServiceSuspendedAndroid but
         * belongs to a separate type with no fields. It has no factor name or id and never equals
         * that constant.
         */
        VpnServiceSuspendedAndroid
    }
}
