/*
 * Sends in-app broadcasts for SDK events: authorization outcome, first scan completion,
 * installation changes and risk status changes. Each public method logs the event, packs any data
 * into a Bundle and hands it to the two-argument sendBroadcast. That method limits delivery to the
 * host app's own package. Both authorization outcomes share one action and differ only in the
 * boolean success extra, so receivers must read that extra to tell them apart.
 */
package com.gallarix.sdk.callbacks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gallarix.log.Log2;
import com.gallarix.log.LogTag;
import com.gallarix.sdk.details.AppProtectInstallationChangeData;

import javax.inject.Inject;

public class AppProtectBroadcastDispatcher {
    // region Installation change
    public static String ACTION_INSTALLATION_CHANGE =
            "com.velrino.app_protect.action.INSTALLATION_CHANGE";
    public static String EXTRA_INSTALLATION_CHANGE_DATA =
            "com.velrino.app_protect.extra.INSTALLATION_CHANGE_DATA";
    // endregion Installation change

    private final Context context;

    @Inject
    AppProtectBroadcastDispatcher(Context context) {
        this.context = context;
    }

    private void sendBroadcast(String action) {
        // An empty Bundle lets events without data reuse the same send path, and putExtras then
        // adds nothing to the intent.
        sendBroadcast(action, Bundle.EMPTY);
    }

    public void broadcastAuthorizationFailure(String failureMessage) {
        Log2.info("Sending authorization failure broadcast with message: " + failureMessage);
        Bundle extras = new Bundle();
        extras.putBoolean("com.velrino.app_protect.extra.AUTHORIZATION_SUCCESS", false);
        extras.putString("com.velrino.app_protect.extra.AUTHORIZATION_FAILURE_MESSAGE",
                failureMessage);
        sendBroadcast("com.velrino.app_protect.action.AUTHORIZATION_COMPLETE", extras);

    }

    public void broadcastAuthorizationSuccess() {
        Log2.info(LogTag.NOTIFICATIONS, "Sending authorization success broadcast");
        Bundle extras = new Bundle();
        extras.putBoolean("com.velrino.app_protect.extra.AUTHORIZATION_SUCCESS", true);
        sendBroadcast("com.velrino.app_protect.action.AUTHORIZATION_COMPLETE", extras);
    }

    public void broadcastFirstScanCompleted() {
        Log2.info(LogTag.NOTIFICATIONS, "Sending first scan completed broadcast");
        sendBroadcast("com.velrino.app_protect.action.FIRST_SCAN_COMPLETED");
    }

    public void broadcastInstallationChange(AppProtectInstallationChangeData data) {
        Log2.info(LogTag.NOTIFICATIONS, "Sending app installation status changed broadcast");

        Bundle extras = new Bundle();
        // The data is serialized with toJson, and receivers rebuild it with
        // AppProtectInstallationChangeData.fromJson.
        extras.putString(EXTRA_INSTALLATION_CHANGE_DATA, data.toJson());
        sendBroadcast(ACTION_INSTALLATION_CHANGE, extras);
    }

    public void broadcastRiskStatusChanged() {
        Log2.info(LogTag.NOTIFICATIONS, "Sending risk status changed broadcast");
        sendBroadcast("com.velrino.app_protect.action.RISK_STATUS_CHANGED");
    }

    private void sendBroadcast(String action, Bundle extras) {
        Intent intent = new Intent(action);
        // setPackage restricts the intent to this app's package, so receivers in other apps do not
        // get it.
        intent.setPackage(this.context.getPackageName());
        intent.putExtras(extras);
        this.context.sendBroadcast(intent);
    }
}
