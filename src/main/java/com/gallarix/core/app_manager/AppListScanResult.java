/*
 * Carries one app-list scan outcome between the scanning worker, the analysis handler and the scan
 * result listener: the scanned records, optional new/updated/removed diff lists, an optional
 * single app and a scan-type tag. The diff lists start as empty ArrayLists and are replaced
 * together only through setDiffs, so a result built by either constructor reports no changes until
 * then.
 */
package com.gallarix.core.app_manager;

import com.gallarix.appscan.AppRecord;
import com.gallarix.collections.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AppListScanResult implements Serializable {

    public static final int FIRST_SCAN = 0;
    public static final int FULL_SCAN = 1;

    private List<AppRecord> appList;
    private List<AppRecord> newApps = new ArrayList<>();
    private List<AppRecord> updatedApps = new ArrayList<>();
    private List<AppRecord> removedApps = new ArrayList<>();
    private AppRecord installedApp;
    /**
     * Stays -1 until setScanType is called, so results built for per-batch or single-app analysis
     * carry neither FIRST_SCAN nor FULL_SCAN.
     */
    private int scanType = -1;

    public AppListScanResult(List<AppRecord> appList) {
        this.appList = appList;
    }

    /**
     * Single-app form: the list starts empty and the one app is held in its own field.
     */
    public AppListScanResult(AppRecord installedApp) {
        this.appList = new LinkedList<>();
        this.installedApp = installedApp;
    }

    public List<AppRecord> getAppList() {
        // Replaces a null list with an empty LinkedList, so callers can addAll onto the returned
        // list, as the first scan does.
        if (appList == null) {
            appList = new LinkedList<>();
        }
        return appList;
    }

    public AppRecord getInstalledApp() {
        return installedApp;
    }

    public List<AppRecord> getNewApps() {
        return newApps;
    }

    /**
     * Removed apps are not counted: with 2 new and 3 updated records this returns 5, whatever the
     * removed list holds.
     */
    public int getNewOrUpdatedCount() {
        int count = 0;
        if (CollectionUtils.isNotEmpty(newApps)) {
            count += newApps.size();
        }
        if (CollectionUtils.isNotEmpty(updatedApps)) {
            count += updatedApps.size();
        }
        return count;
    }

    public List<AppRecord> getRemovedApps() {
        return removedApps;
    }

    public int getScanType() {
        return scanType;
    }

    public List<AppRecord> getUpdatedApps() {
        return updatedApps;
    }

    public boolean hasChanges() {
        return CollectionUtils.isNotEmpty(newApps)
                || CollectionUtils.isNotEmpty(updatedApps)
                || CollectionUtils.isNotEmpty(removedApps);
    }

    public void setAppList(List<AppRecord> appList) {
        this.appList = appList;
    }

    public void setDiffs(List<AppRecord> newApps, List<AppRecord> updatedApps, List<AppRecord> removedApps) {
        this.newApps = newApps;
        this.updatedApps = updatedApps;
        this.removedApps = removedApps;
    }

    public void setScanType(final int scanType) {
        this.scanType = scanType;
    }
}
