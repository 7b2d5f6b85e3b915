package com.gallarix.root;

import com.gallarix.core.model.ArpRecordModel;
import com.gallarix.core.shared.model.ArpRecord;
import com.gallarix.database.DeviceDao;
import com.gallarix.log.Log2;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

/**
 * Cache The ARP table into db.
 * <br/>
 * Linux Arp table looks like this:
 * <pre>
 * $ cat /proc/net/arp
 * IP address       HW type     Flags       HW address            Mask     Device
 * 203.0.113.10     0x1         0x2         00:00:5e:00:53:01     *        eth0
 * 203.0.113.1      0x1         0x2         00:00:5e:00:53:02     *        wlan0
 * 203.0.113.20     0x1         0x2         00:00:5e:00:53:03     *        eth0
 * </pre>
 */
public class ArpTable {

    private final DeviceDao dao;

    @Inject
    public ArpTable(final DeviceDao dao) {
        this.dao = dao;
    }

    /**
     * Converts an ARP model we can use
     *
     * @return the record
     */
    public ArpRecord toArpRecord(final ArpRecordModel arpRecordModel) {
        ArpRecord arpRecord = new ArpRecord();
        arpRecord.setSsid(arpRecordModel.ssid);
        arpRecord.setBssid(arpRecordModel.bssid);
        arpRecord.setGatewayIp(arpRecordModel.gwIp);
        arpRecord.setGatewayMac(arpRecordModel.gwMac);
        arpRecord.setLastUpdate(arpRecordModel.getLastUpdate());
        return arpRecord;
    }

    /**
     * Inserts a new record in the arp table in the db
     *
     * @param arpRecord the record to insert
     */
    public void insertRecord(final ArpRecord arpRecord) {
        dao.insert(toArpRecordModel(arpRecord));
    }

    /**
     * Converts an existing ArpRecord to an ArpRecordModel
     *
     * @return the record
     */
    public ArpRecordModel toArpRecordModel(final ArpRecord arpRecord) {
        ArpRecordModel arpRecordModel = new ArpRecordModel();
        arpRecordModel.ssid = arpRecord.getSsid();
        arpRecordModel.bssid = arpRecord.getBssid();
        arpRecordModel.gwIp = arpRecord.getGatewayIp();
        arpRecordModel.gwMac = arpRecord.getGatewayMac();
        arpRecordModel.setLastUpdate(arpRecord.getLastUpdate());
        return arpRecordModel;
    }


    /**
     * Removes all old records from the db
     *
     * @param lastUpdate the time to remove all older records from
     */
    public void removeRecordsBefore(final long lastUpdate) {
        Log2.info("removeOldRecodes: about to remove all Arp recodes with last update < " + lastUpdate);
        dao.deleteRecordsBefore(lastUpdate);
    }


    /**
     * Finds a cached exists record based on the ssid, bssid and gateway IP
     *
     * @param ssid the ssid to look for
     * @param bssid the bssid to look for
     * @param gwIp the ip to look for
     *
     * @return the cached record or null
     */
    public ArpRecord findRecord(final String ssid, final String bssid, final String gwIp) {
        ArpRecordModel arpRecordModel = dao.findRecord(ssid,bssid,gwIp);
        if(arpRecordModel != null){
            return toArpRecord(arpRecordModel);
        } else {
            return null;
        }
    }


    /**
     * Updates a single record that exists in the cache
     *
     * @param arpRecord the updates record
     */
    public void updateRecord(final ArpRecord arpRecord) {
        dao.update(toArpRecordModel(arpRecord));
    }


    /**
     * Fetches the current mac address for a given requested IP from the ARP system table
     *
     * @param requiredIp the string representation of the ip we want to find
     *
     * @return the found mac address or null
     */
    public String lookupMac(final String requiredIp) {
        String macAddress = null;
        Pattern pattern = Pattern.compile("..:..:..:..:..:..");
        BufferedReader bufferedReader = null;
        try {
            String line;
            String[] columns;
            Matcher matcher;
            bufferedReader = new BufferedReader(new FileReader("/proc/net/arp"));
            while ((line = bufferedReader.readLine()) != null) {
                columns = line.split(" +");
                if (columns != null && columns.length >= 4) {
                    String ipAddress = columns[0];
                    String macAdd = columns[3];
                    matcher = pattern.matcher(macAdd);
                    if (matcher.matches() && ipAddress.equals(requiredIp)) {
                        macAddress = macAdd;
                    }
                }
            }
        } catch (IOException ioex) {
            ioex.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return macAddress;
    }


    /**
     * Convers an integer represntation of an IP to its dot string representation
     *
     * @param ipAddress the ip representation of an IP
     *
     * @return the string representation
     */
    public String intToIp(int ipAddress) {

        return ((ipAddress & 0xFF) + "."
            + ((ipAddress >> 8) & 0xFF) + "."
            + ((ipAddress >> 16) & 0xFF) + "."
            + ((ipAddress >> 24) & 0xFF));
    }


    /**
     * Converts a long representation of an IP to its dot string representation
     *
     * @param ipAddress the ip as a long
     *
     * @return the string representation
     */
    public String longToIp(long ipAddress) {

        StringBuilder result = new StringBuilder();

        result.append(ipAddress & 0xFF);

        for (int i = 0; i < 3; i++) {
            ipAddress >>= 8;
            result.append(".");
            result.append(ipAddress & 0xFF);
        }

        return result.toString();

    }


    /**
     * Checks if 2 mac addresses have the same prefix, that is they come from the same vendor
     *
     * @param gwMac      the known gateway mac
     * @param detectedMac the current mac
     *
     * @return true if the arp happed from the same vendor, false otherwise
     */
    public boolean sameVendorPrefix(final String gwMac, final String detectedMac) {
        //first six digits are the vendor prefix
        return detectedMac.startsWith(gwMac.substring(0, 8));
    }

}
