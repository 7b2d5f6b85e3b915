/*
 * Packs the SDK's required actions, plus an optional scan date, into a React Native map for JS:
 * the date becomes a string key only when present, and the actions become a nested map.
 */
package com.cyrotix.model;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.gallarix.sdk.actions.AppProtectAction;

import java.util.Date;
import java.util.Set;

public class SBMCurrentStatusResponse {
    public static final String LAST_SUCCESSFUL_SCAN_DATE = "lastSuccessfullScanDate";
    public static final String STATUS = "status";

    final Date lastSuccessfulScanDate;
    final Set<AppProtectAction> status;

    public SBMCurrentStatusResponse(Date lastSuccessfulScanDate, Set<AppProtectAction> status) {
        this.lastSuccessfulScanDate = lastSuccessfulScanDate;
        this.status = status;
    }

    public WritableMap toWritableMap() {
        WritableMap map = new WritableNativeMap();

        if (this.lastSuccessfulScanDate != null) {
            map.putString(LAST_SUCCESSFUL_SCAN_DATE, this.lastSuccessfulScanDate.toString());
        }

        map.putMap(STATUS, statusToMap(this.status));

        return map;
    }

    private WritableMap statusToMap(Set<AppProtectAction> status) {
        WritableMap map = new WritableNativeMap();

        // Each action's toString() becomes a key with an empty-string value, so two actions with
        // the same text collapse into one key.
        for (AppProtectAction action : status) {
            map.putString(action.toString(), "");
        }

        return map;
    }
}
