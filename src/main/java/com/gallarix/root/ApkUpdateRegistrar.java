/*
 * Routes locale lookup and ApkUpdateReceiver registration to one strategy, picked once at class
 * load from the device's API level. The legacy strategy reads the deprecated single configuration
 * locale and switches the receiver's manifest component on or off through SecurityChecker. The
 * Nougat strategy reads the first entry of the locale list instead. The modern strategy, used on
 * API 26+ devices, registers one shared receiver at runtime when the app targets API 26+, and
 * otherwise falls back to enabling the component.
 */
package com.gallarix.root;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.gallarix.core.components.receivers.ApkUpdateReceiver;
import com.gallarix.log.Log2;

import java.util.Locale;

@SuppressWarnings("FinalStaticMethod")
public final class ApkUpdateRegistrar {

    /**
     * Set only by the static block, so one strategy serves every call for the life of the process.
     */
    private static LegacyApkUpdateRegistrar strategy;

    static {
        // Branches on the device's OS version. The app's target SDK is checked separately inside
        // the modern strategy, so both must be 26+ for runtime registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            strategy = new ModernApkUpdateRegistrar();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            strategy = new NougatApkUpdateRegistrar();
        } else {
            strategy = new LegacyApkUpdateRegistrar();
        }
    }

    public static Locale currentLocale(final Context context) {
        return strategy.currentLocale(context);
    }


    public static void unregisterApkReceiver(Context context, SecurityChecker securityChecker) {
        strategy.unregisterApkReceiver(context, securityChecker);
    }

    public static void registerApkReceiver(Context context, SecurityChecker securityChecker) {
        strategy.registerApkReceiver(context, securityChecker);
    }

    private static class NougatApkUpdateRegistrar extends LegacyApkUpdateRegistrar {

        @Override
        public Locale currentLocale(final Context context) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
    }

    private static class ModernApkUpdateRegistrar extends NougatApkUpdateRegistrar {

        /**
         * Static so that unregisterReceiver gets the same instance that was registered; a fresh
         * instance would not match the registration.
         */
        private static final BroadcastReceiver receiver = new ApkUpdateReceiver();

        @Override
        public void registerApkReceiver(final Context context, final SecurityChecker securityChecker) {
            int targetSdkVersion = securityChecker.getTargetSdkVersion();
            Log2.info("targetSdkVersion: " + targetSdkVersion);

            // target API 26+ registers the receiver at runtime; older targets enable the manifest component
            if (targetSdkVersion >= Build.VERSION_CODES.O) {
                Log2.info("registering ApkUpdateReceiver for target api >= 26");
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
                filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                // Package broadcasts carry a package: URI as data, and a filter without a matching
                // data scheme would not receive them.
                filter.addDataScheme("package");
                context.registerReceiver(receiver, filter);
            } else {
                super.registerApkReceiver(context, securityChecker);
            }

        }

        @Override
        public void unregisterApkReceiver(final Context context, final SecurityChecker securityChecker) {
            // Mirrors the register branch. Unregistering a receiver that was never registered on
            // this context throws IllegalArgumentException, so register must come first.
            if (securityChecker.getTargetSdkVersion() >= Build.VERSION_CODES.O) {
                context.unregisterReceiver(receiver);
            }
            // Runs in both branches, so the manifest component ends up disabled even after a
            // runtime registration.
            super.unregisterApkReceiver(context, securityChecker);
        }

    }

    private static class LegacyApkUpdateRegistrar {
        public Locale currentLocale(final Context context) {
            //noinspection deprecation
            return context.getResources().getConfiguration().locale;
        }

        public void unregisterApkReceiver(Context context, SecurityChecker securityChecker) {
            Log2.info("unregister ApkUpdateReceiver for target api lower than 26");
            securityChecker.setComponentEnabled(new ComponentName(context, ApkUpdateReceiver.class), false);
        }

        public void registerApkReceiver(Context context, SecurityChecker securityChecker) {
            Log2.info("registering ApkUpdateReceiver for target api lower than 26");
            securityChecker.setComponentEnabled(new ComponentName(context, ApkUpdateReceiver.class), true);
        }

    }

}
