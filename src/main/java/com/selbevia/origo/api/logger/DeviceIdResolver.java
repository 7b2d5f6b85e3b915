package com.selbevia.origo.api.logger;

import android.content.Context;
import android.provider.Settings;

/**
 * The device id written with the logs: the device's ANDROID_ID.
 */
public final class DeviceIdResolver {
    private DeviceIdResolver() {
    }

    public static String resolve(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
