package com.gallarix.dataprotection;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import javax.inject.Inject;

/**
 * Registered on the Application by {@link DataProtectionManager#protectApplication()}: each
 * activity is protected when it is created and released when it is destroyed.
 */
public class ActivityProtectionCallbacks implements Application.ActivityLifecycleCallbacks {

    private final DataProtectionManager dataProtectionManager;

    @Inject
    public ActivityProtectionCallbacks(final DataProtectionManager dataProtectionManager) {
        this.dataProtectionManager = dataProtectionManager;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        dataProtectionManager.protectActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        dataProtectionManager.unprotectActivity(activity);
    }
}
