/*
 * Runs one network man-in-the-middle scan as a background work item. It first checks that the
 * loaded code module and its IMitmUtils helper are available and that the network allows a check.
 * It then pushes the connectivity grace deadline forward and marks a Network event as in progress.
 * Next it gathers ARP-poisoning and rogue-access-point properties, runs the HTTP, certificate and
 * optional TLS-downgrade probes, and turns their results into properties in collectMitmResults.
 * The full list goes to wifiMitmManager, and the Network event is reset on every exit path.
 */
package com.gallarix.core.mitm;

import android.content.Context;
import android.os.Build;
import android.security.NetworkSecurityPolicy;
import android.util.Pair;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.gallarix.core.common.consts.PropertiesConsts;
import com.gallarix.core.common.utils.IMitmUtils;
import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.core.common.work.BaseCoreWorker;
import com.gallarix.core.device.properties.model.DeviceProperty;
import com.gallarix.core.enums.MitmAttackType;
import com.gallarix.dexloader.DexLoader;
import com.gallarix.events.DeviceEventSource;
import com.gallarix.log.Log2;
import com.gallarix.log.LogTag;
import com.gallarix.network2.ArpPoisonDetector;
import com.gallarix.network2.ConnectivityListener;
import com.gallarix.network2.MitmDetectorBase;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.root.SecurityChecker;
import com.gallarix.events2.EventRecorder;

import java.util.ArrayList;
import java.util.Date;

import javax.inject.Inject;
import javax.inject.Provider;

public class MitmDetectionWorker extends BaseCoreWorker {
    /**
     * The lock is static, so scans from all instances of this worker in the process run one at a
     * time.
     */
    private final static Object LOCK = new Object();

    @Inject
    ConfigPersistenceManager persistence;

    @Inject
    MitmDetectorBase wifiMitmManager;

    @Inject
    NetworkUtils networkUtils;

    @Inject
    Provider<IMitmUtils> mitmUtilsProvider;

    @Inject
    EventRecorder indicatorManager;

    @Inject
    ConnectivityListener realTimeReportUtils;

    @Inject
    ArpPoisonDetector arpMonitor;

    @Inject
    DexLoader dexLoader;

    @Inject
    DeviceEventSource localServerService;

    @Inject
    SecurityChecker deviceStatusUtils;

    public MitmDetectionWorker(Context context, WorkerParameters params) {
        super(context, params);
        // Fields must be filled here, before executeWork runs, because executeWork uses them
        // without null checks.
        createComponent().inject(this);
    }
    
    /**
     * Returns false only when SecurityChecker.isEnabled() is true, the API level is at least P,
     * and cleartext is denied both in general and for the probe host. For example, if the general
     * policy denies cleartext but the probe host is allowed, the result stays true and the HTTP
     * probe runs.
     */
    private boolean isCleartextPermitted() {
        boolean result = true;
        if (SecurityChecker.isEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            NetworkSecurityPolicy policy = NetworkSecurityPolicy.getInstance();

            boolean permitted = policy.isCleartextTrafficPermitted();
            boolean permittedToMitmHost = policy.isCleartextTrafficPermitted("mitm-probe.example");

            Log2.info("Checking if cleartext traffic is permitted [permitted=" + permitted + ", permittedToMitmHost=" + permittedToMitmHost + "]");
            if (!permitted && !permittedToMitmHost) {
                result = false;
            }
        }

        return result;
    }

    @Override
    public ListenableWorker.Result executeWork(Data inputData) {
        synchronized (LOCK) {
            try {
                // These early returns are inside the try, so the finally block still resets the
                // Network event even though it was never recorded.
                if (dexLoader.isDexReady() == false) {
                    Log2.warning(LogTag.MITM_DETECTION, "dex is not loaded yet");
                    return Result.success();
                }
                IMitmUtils mitmUtils = mitmUtilsProvider.get();
                if (mitmUtils == null) {
                    Log2.warning(LogTag.MITM_DETECTION, "dex is not injected");
                    return Result.success();
                }

                if (networkUtils.canCheckMitm()) {
                    Log2.info(LogTag.MITM_DETECTION, "performing MiTM scans");

                    // The grace deadline is moved forward before any probe runs, so it is updated
                    // even if a later probe throws.
                    resetConnectivityCheckTimestamp();
                    indicatorManager.recordEvent(EventRecorder.EventCategory.Network);

                    ArrayList<DeviceProperty> reports = new ArrayList<>();
                    // Starts as false and is added to the list even when ARP detection is turned
                    // off, so the ARP property is always reported.
                    DeviceProperty arpReport = new DeviceProperty(PropertiesConsts.SpecialProperties.ArpPoisoning.name(), false, null);
                    if (persistence.getBoolean(ConfigPersistenceManager.BooleanConfigKey.SHOULD_DETECT_ARP_POISONING)) {
                        Pair<Boolean, String> arpPoison = arpMonitor.checkArpPoison();
                        arpReport.setValue(arpPoison.first);
                        arpReport.setExtra(arpPoison.second);
                        if (arpPoison.first) {
                            Log2.info(LogTag.MITM_DETECTION, "Device under arp poisoning attack !");
                        }
                    }
                    reports.add(arpReport);

                    DeviceProperty roguePointReport = new DeviceProperty(PropertiesConsts.SpecialProperties.RogueAccessPointConnected
                            .name(), false,null);
                    // The property is passed to deviceStatusUtils.processProperty, which may
                    // change it, before it is added to the list.
                    deviceStatusUtils.processProperty(roguePointReport);
                    reports.add(roguePointReport);

                    Pair<MitmAttackType, String> detectHttpResponse = null;
                    if (isCleartextPermitted()) {
                        detectHttpResponse = mitmUtils.isMatthewRosenfeld();
                    } else {
                        // When cleartext is blocked, the HTTP result becomes NONE with an empty
                        // detail. This means collectMitmResults never receives a null HTTP pair.
                        detectHttpResponse = Pair.create(MitmAttackType.NONE, "");
                    }

                    Pair<MitmAttackType, String> detectCertsResponse = mitmUtils.isTeudaStubing();

                    // Stays null when TLS downgrade checking is off; collectMitmResults handles
                    // null for this argument only.
                    Pair<MitmAttackType, String> detectTlsResponse = null;
                    if (persistence.getBoolean(ConfigPersistenceManager.BooleanConfigKey.TLS_DOWNGRADE_ENABLED)) {
                        detectTlsResponse = mitmUtils.isToniStark();
                    }

                    collectMitmResults(reports, detectHttpResponse, detectCertsResponse, detectTlsResponse);
                    // The list holds ARP, then rogue access point, then the five properties from
                    // collectMitmResults, seven entries in all.
                    wifiMitmManager.reportNetworkScanResults(reports);

                    if (networkUtils.isWifiConnected()) {
                        // The SSID is reported only while Wi-Fi is connected.
                        realTimeReportUtils.onEvent(networkUtils.getConnectedWifiSsid());
                    }
                } else {
                    Log2.info(LogTag.MITM_DETECTION, "skipping check mitm check");
                }
            } catch (Exception ex) {
                Log2.error(LogTag.MITM_DETECTION, "ConnectivityJobHandler: General error while trying to identify wifi attack", ex);
            } finally {
                indicatorManager.resetEvent(EventRecorder.EventCategory.Network);
            }
            return Result.success();
        }
    }

    /**
     * Computes the deadline as now plus the configured grace period. For example, a now of
     * 1,000,000 ms and a grace period of 60,000 ms store 1,060,000.
     */
    void resetConnectivityCheckTimestamp() {
        long connectivityGracePeriod = persistence.getLong(ConfigPersistenceManager.LongConfigKey.MITM_CONNECTIVITY_GRACE_PERIOD);
        long futureTimestamp = System.currentTimeMillis() + connectivityGracePeriod;
        
        Log2.info("set Connectivity Checks Valid Date to: " +  new Date(futureTimestamp) + ", utc-ms: " + futureTimestamp );
        Log2.info("Connectivity Grace period is:" +  connectivityGracePeriod);
        
        persistence.setLong(ConfigPersistenceManager.LongConfigKey.MITM_CONNECTIVITY_CHANGE_TIMESTAMP, futureTimestamp);
    }

    /**
     * Builds five properties that all start as false and appends them to reports in a fixed order.
     * The pinning and invalid-certificate properties both take the certificate probe's detail
     * string. The captive property can be set by either the HTTP or the certificate probe; when
     * both detect captive, the certificate probe's detail replaces the HTTP one. Only pinning and
     * invalid-certificate hits are also sent straight to realTimeReportUtils.
     */
    private void collectMitmResults(ArrayList<DeviceProperty> reports,
                                    Pair<MitmAttackType, String> detectHttpResponse,
                                    Pair<MitmAttackType, String> detectCertsResponse,
                                    Pair<MitmAttackType, String> detectTlsResponse) {
        DeviceProperty sslStripProperty = new DeviceProperty(PropertiesConsts.SpecialProperties.SSLStripping.name(), false,detectHttpResponse.second);
        DeviceProperty certPinningProperty = new DeviceProperty(PropertiesConsts.SpecialProperties.CertificatePinning.name(), false,detectCertsResponse.second);
        DeviceProperty invalidCertProperty = new DeviceProperty(PropertiesConsts.SpecialProperties.InvalidCertificate.name(), false,detectCertsResponse.second);
        DeviceProperty captiveProperty = new DeviceProperty(PropertiesConsts.SpecialProperties.Captive.name(), false,null);

        DeviceProperty tlsDowngrade = new DeviceProperty(PropertiesConsts.SpecialProperties.MitmTLSDowngrade.name(), false,
                                        (detectTlsResponse == null) ? null : detectTlsResponse.second);

        // The reported attack type is the last one detected, checked in order: HTTP, certificate, TLS downgrade
        MitmAttackType attackType = MitmAttackType.NONE;

        // Handle HTTP result
        if (detectHttpResponse.first == MitmAttackType.STRIPPING) {
            sslStripProperty.setValue(true);
            Log2.warning(LogTag.MITM_DETECTION, "Has Matthew Rosenfeld!!!");
            attackType = MitmAttackType.STRIPPING;
        } else if (detectHttpResponse.first == MitmAttackType.CAPTIVE) {
            captiveProperty.setValue(true);
            captiveProperty.setExtra(detectHttpResponse.second);
            Log2.info(LogTag.MITM_DETECTION, "Http detected  - Captive");
            attackType = MitmAttackType.CAPTIVE;
        }

        // Handle Certificate result
        if (detectCertsResponse.first == MitmAttackType.PINNING) {
            certPinningProperty.setValue(true);
            Log2.warning(LogTag.MITM_DETECTION, "Has Teuda stubing!!!");
            realTimeReportUtils.onPropertyChanged(certPinningProperty);
            attackType = MitmAttackType.PINNING;
        } else if (detectCertsResponse.first == MitmAttackType.INVALID_CERT) {
            invalidCertProperty.setValue(true);
            Log2.warning(LogTag.MITM_DETECTION, "Has Teuda stubing - invalid!!!");
            realTimeReportUtils.onPropertyChanged(invalidCertProperty);
            attackType = MitmAttackType.INVALID_CERT;
        } else if (detectCertsResponse.first == MitmAttackType.CAPTIVE) {
            captiveProperty.setValue(true);
            captiveProperty.setExtra(detectCertsResponse.second);
            Log2.info(LogTag.MITM_DETECTION, "Cert detected  - Captive");
            attackType = MitmAttackType.CAPTIVE;
        }


        // Handle TLS downgrade result
        if (detectTlsResponse != null && detectTlsResponse.first == MitmAttackType.PROTOCOL_DOWNGRADE) {
            tlsDowngrade.setValue(true);
            Log2.warning(LogTag.MITM_DETECTION, "Has Toni Stark!!!");
            attackType = MitmAttackType.PROTOCOL_DOWNGRADE;
        }

        reports.add(sslStripProperty);
        reports.add(certPinningProperty);
        reports.add(invalidCertProperty);
        reports.add(captiveProperty);
        reports.add(tlsDowngrade);

        // The event carries the attack type's name, which is NONE when no probe detected anything.
        localServerService.reportEvent("MITM_DETECTION", attackType.name());
    }
}
