/*
 * Decides whether ARP poisoning may be taking place by comparing the Wi-Fi gateway's MAC with the
 * MAC stored for the same SSID, BSSID and gateway IP. checkArpPoison builds a current ArpRecord
 * from WifiInfo, DhcpInfo and the ARP table, then looks up a stored record. It either keeps the
 * current record as the new baseline or compares MACs, also comparing vendor prefixes unless high
 * sensitivity is set. The result is false with null for benign cases, true with a JSON report on
 * detection, and false with an error summary on an exception. As a clear job, execute drops
 * records older than the configured lifetime.
 */
package com.gallarix.network2;

import android.net.DhcpInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Pair;

import com.google.gson.JsonObject;
import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.core.shared.model.ArpRecord;
import com.gallarix.clear.ClearJob;
import com.gallarix.json.JsonConverter;
import com.gallarix.log.Log2;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.root.ArpTable;
import com.gallarix.root.SecurityChecker;
import com.gallarix.text.StringUtils;

import javax.inject.Inject;

public class ArpPoisonDetector implements ClearJob {

    private final WifiManager wifiManager;
    private final SecurityChecker utils;
    /**
     * Holds ArpRecords and resolves gateway MACs; every record lookup, insert and update goes
     * through it.
     */
    private final ArpTable arpUtils;
    private final ConfigPersistenceManager persistenceManager;
    private final NetworkUtils networkUtils;
    private final JsonConverter gsonUtils;

    @Inject
    public ArpPoisonDetector(final WifiManager wifiManager,
                             final SecurityChecker utils,
                             final ArpTable arpUtils,
                             final ConfigPersistenceManager persistenceManager,
                             final NetworkUtils networkUtils,
                             final JsonConverter gsonUtils) {
        this.wifiManager = wifiManager;
        this.utils = utils;
        this.arpUtils = arpUtils;
        this.persistenceManager = persistenceManager;
        this.networkUtils = networkUtils;
        this.gsonUtils = gsonUtils;
    }

    /**
     * A record is fresh while its age is below the configured lifetime. With a lifetime of
     * 3,600,000 ms, a record updated 1,000,000 ms ago is fresh and one updated 4,000,000 ms ago is
     * not.
     */
    private boolean isRecordFresh(final long lastUpdate) {
        long ageMillis = System.currentTimeMillis() - lastUpdate;
        return persistenceManager.getLong(ConfigPersistenceManager.LongConfigKey.ARP_RECORD_LIFETIME_MILLIS) > ageMillis;
    }

    /**
     * Checks whether an arp poisoning attack might be in progress:
     * 1. Check wifi is connected
     * 2. Check that the app has location permissions
     * 3. Check WifiInfo is valid (check supplicant state == completed)
     * 4. Build ArpRecord from WifiInfo
     * 5. Lookup related entry in the ARP table - match by SSID, BSSID and gateway IP
     * 6. If found previous ARP record, check its in-date
     * 7. Compare previous MAC to the current one (and, unless high sensitivity is on, their vendors)
     * 8. In Case MACs are different, report an ARP poison
     *
     * @return - whether a poison was detected, with its details or the error summary.
     */

    public synchronized Pair<Boolean, String> checkArpPoison() {
        // The method is synchronized, so concurrent checks on one instance never interleave their
        // find-then-update of records.
        Log2.info("Starting arp check....");
        try {
            if (!this.networkUtils.isWifiConnected()) {
                Log2.info("wifi not connected, no arp poison");
                return Pair.create(false, null);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && !utils.isLocationPermissionGranted()) {
                Log2.info("no location permissions, no arp poison");
                return Pair.create(false, null);
            }

            WifiInfo connInfo = this.wifiManager.getConnectionInfo();

            SupplicantState state = connInfo.getSupplicantState();

            if (!SupplicantState.COMPLETED.equals(state)) {
                Log2.info(String.format("SupplicantState is %s, no arp poison", state.toString()));
                return Pair.create(false, null);
            }

            // Null covers a missing or placeholder BSSID, SSID or gateway MAC, and any error while
            // collecting them.
            ArpRecord currentData = buildArpRecord(connInfo);
            if (currentData == null) {
                Log2.info("No connection info, no arp poison");
                return Pair.create(false, null);
            }

            Log2.info("current arp data: " + currentData);

            // The gateway IP is part of the lookup key, so a new gateway address on the same
            // network is handled as a new network.
            ArpRecord previousData = arpUtils.findRecord(currentData.getSsid(),
                    currentData.getBssid(),
                    currentData.getGatewayIp());
            if (previousData == null) {
                // The first sighting becomes the baseline for later checks.
                arpUtils.updateRecord(currentData);
                Log2.info("new network, no arp poison");
                return Pair.create(false, null);
            }

            Log2.info("previous arp data: " + previousData);

            if (!isRecordFresh(previousData.getLastUpdate())) {
                // A stale baseline is replaced without comparison, so a MAC change made after it
                // expired goes unreported.
                arpUtils.updateRecord(currentData);
                Log2.info("previous record too old, no arp poison");
                return Pair.create(false, null);
            }

            String oldMac = previousData.getGatewayMac();
            String newMac = currentData.getGatewayMac();
            if (StringUtils.isEmpty(oldMac)) {
                // Stores the previous record again rather than the current one, and reports
                // nothing.
                arpUtils.insertRecord(previousData);
                Log2.warning(String.format("Bad mac - old: %s new: %s, no arp poison", oldMac, newMac));
                //treat it as old mac from lookupMac was empty meaning bad data
                return Pair.create(false, null);
            }

            if (StringUtils.isEmpty(newMac)) {
                // An empty current MAC leaves the stored baseline untouched.
                Log2.error(String.format("Bad mac - old: %s new: %s, no arp poison", oldMac, newMac));
                return Pair.create(false, null);
            } else if (oldMac.equals(newMac)) {
                // Refreshing the timestamp on a match keeps the baseline fresh for as long as the
                // gateway stays the same.
                arpUtils.updateRecord(currentData);
                Log2.info(String.format("same mac old: %s new: %s , no arp poison", oldMac, newMac));
                return Pair.create(false, null);
            }
            // oldMac != newMac

            // we got here which means there is a different in macs
            if (previousData.getBssid().equals(newMac)) {
                arpUtils.updateRecord(currentData);
                Log2.info("ap is gw, no arp poison");
                // if the new mac is actually the ap's mac, then it is ok that they are different
                return Pair.create(false, null);
            }

            // With high sensitivity set, any MAC change not explained by the access point's BSSID
            // is reported, even within one vendor.
            if (persistenceManager.getBoolean(ConfigPersistenceManager.BooleanConfigKey.IS_ARP_HIGH_SENSITIVITY)) {
                Log2.info("skipping vendor check");
            } else {
                // A same-vendor change returns without updating the record, so the stored baseline
                // keeps the old MAC.
                if (arpUtils.sameVendorPrefix(oldMac, newMac)) {
                    // old and new macs are different, but both have the same vendor
                    Log2.info(String.format("same vendor old: %s new: %s , no arp poison", oldMac, newMac));
                    return Pair.create(false, null);
                }
            }

            // The report holds the Wi-Fi details as a nested object and both records as JSON
            // strings; it becomes the second element of the result.
            JsonObject jsonData = new JsonObject();
            jsonData.add("WifiDetails", this.networkUtils.wifiInfoToJson(connInfo));
            jsonData.addProperty("newArpData", gsonUtils.toJson(currentData));
            jsonData.addProperty("oldArpData", gsonUtils.toJson(previousData));
            Log2.warning("ARP attack is detected:\n" + jsonData);

            return Pair.create(true, jsonData.toString());
        } catch (Exception e) {
            Log2.error("Error while checking arp poison", e);
            // Here the second element is a stack-trace summary instead of null, so callers must
            // check the first element before treating the second as a report.
            return Pair.create(false, this.utils.getStackTraceSummary(e));
        }
    }

    /**
     * Returns a record only when BSSID, SSID and gateway MAC are all present and none equals the
     * placeholder value. Otherwise, or on any exception, it logs and returns null.
     */
    private ArpRecord buildArpRecord(final WifiInfo connInfo) {
        try {
            if (connInfo != null) {
                ArpRecord record = new ArpRecord();
                // The timestamp is taken before the lookups; it becomes the lastUpdate from which
                // isRecordFresh measures age.
                record.setLastUpdate(System.currentTimeMillis());
                String ssid;

                String bssid = connInfo.getBSSID();

                if (StringUtils.isEmpty(bssid)) {
                    Log2.warning("empty bssid");
                    return null;
                } else if ("02:00:00:00:00:00".equals(bssid)) {
                    Log2.warning("bad arp ssid: 02:00:00:00:00:00");
                    return null;
                }

                record.setBssid(bssid);

                ssid = this.networkUtils.getConnectedWifiSsid(connInfo);
                if (StringUtils.isEmpty(ssid)) {
                    Log2.warning("empty ssid");
                    return null;
                }

                record.setSsid(ssid);

                DhcpInfo dhcpInfo = this.wifiManager.getDhcpInfo();
                // DhcpInfo.gateway is an int. intToIp turns it into the string used both as part
                // of the record key and for the MAC lookup.
                String gatewayIp = arpUtils.intToIp(dhcpInfo.gateway);
                record.setGatewayIp(gatewayIp);

                String gatewayMac = arpUtils.lookupMac(gatewayIp);
                if (StringUtils.isEmpty(gatewayMac)) {
                    Log2.warning("empty mac");
                    return null;
                } else if ("02:00:00:00:00:00".equals(gatewayMac)) {
                    Log2.warning("bad arp mac: 02:00:00:00:00:00");
                    return null;
                }

                record.setGatewayMac(gatewayMac);
                return record;
            } else {
                Log2.warning("connection info is null");
            }
        } catch (Exception e) {
            Log2.error("Error collecting arp data", e);
        }
        return null;
    }

    @Override
    public void execute() {
        // Uses the same cutoff as isRecordFresh. With now at 10,000,000 and a lifetime of
        // 3,600,000, the threshold passed is 6,400,000.
        long threshold = System.currentTimeMillis() - this.persistenceManager.getLong(ConfigPersistenceManager.LongConfigKey.ARP_RECORD_LIFETIME_MILLIS);
        arpUtils.removeRecordsBefore(threshold);
    }
}
