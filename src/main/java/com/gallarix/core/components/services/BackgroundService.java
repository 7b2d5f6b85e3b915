/*
 * Started-only service that logs its lifecycle and does no work of its own.
 */
package com.gallarix.core.components.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gallarix.log.Log2;

public final class BackgroundService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so clients can only start this service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log2.info("BackgroundService is created");
    }

    @Override
    public void onDestroy() {
        Log2.info("onDestroy BackgroundService");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log2.info("Starting BackgroundService");
        // START_STICKY asks the system to recreate the service after it is killed; a restart may
        // pass a null intent, which this method never reads.
        return START_STICKY;
    }
}
