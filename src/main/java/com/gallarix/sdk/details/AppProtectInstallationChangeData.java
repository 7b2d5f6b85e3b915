package com.gallarix.sdk.details;

import com.google.gson.Gson;

import java.util.List;

/**
 * App protect installation change data.
 * Lists application changes:
 *      new installations, updates, and removals.
 *
 * This data will be passed as json string contained within the INSTALLATION_CHANGE intent extras.
 *
 * Intent action: {@link com.gallarix.sdk.callbacks.AppProtectBroadcastDispatcher#ACTION_INSTALLATION_CHANGE}
 * Extras key: {@link com.gallarix.sdk.callbacks.AppProtectBroadcastDispatcher#EXTRA_INSTALLATION_CHANGE_DATA}
 *
 */
public class AppProtectInstallationChangeData {
    public final AppProtectAppMetadata[] newApps;
    public final AppProtectAppMetadata[] updatedApps;
    public final AppProtectAppMetadata[] removedApps;


    /**
     * Each list is copied into a new array, so later changes to the lists do not show here. A null
     * list throws NullPointerException.
     */
    public AppProtectInstallationChangeData(List<AppProtectAppMetadata> newApps,
                                            List<AppProtectAppMetadata> updatedApps,
                                            List<AppProtectAppMetadata> removedApps) {
        this.newApps = newApps.toArray(new AppProtectAppMetadata[0]);
        this.updatedApps = updatedApps.toArray(new AppProtectAppMetadata[0]);
        this.removedApps = removedApps.toArray(new AppProtectAppMetadata[0]);
    }


    /**
     * Gson fills the final fields without calling the constructor, so any array missing from the
     * JSON stays null.
     */
    public static AppProtectInstallationChangeData fromJson(String json) {
        return new Gson().fromJson(json, AppProtectInstallationChangeData.class);
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
