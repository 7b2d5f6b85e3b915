/*
 * Supplies Android system objects, two named preference files and a configured OnDeviceDetection,
 * all derived from one stored Context. Most providers reach the application context, either
 * through provideContext or by calling getApplicationContext themselves. The detection provider
 * wires its logging callbacks to Log2 and its tracking callbacks to an ITrackerUtils that it looks
 * up lazily.
 */
package com.gallarix.di2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.velrino.odd.LoggerCallbacks;
import com.velrino.odd.NativeCallbacks;
import com.velrino.odd.OnDeviceDetection;
import com.velrino.odd.TrackerCallbacks;
import com.velrino.odd.YaraRuleType;
import com.gallarix.core.common.utils.ITrackerUtils;
import com.gallarix.dagger.Module;
import com.gallarix.dagger.Provides;
import com.gallarix.log.Log2;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Provider;

@Module
public class AppModule {
    
    /**
     * Kept exactly as passed in; providers that need a long-lived context call
     * getApplicationContext on it rather than returning it.
     */
    private final Context appContext;
    
    public AppModule(Context context) {
        appContext = context;
    }
    
    @Provides
    public Context provideContext() {
        // Returns the application context, so an activity context given to the constructor is not
        // the one handed out. The other providers that take a Context parameter receive it from
        // here.
        return appContext.getApplicationContext();
    }
    
    
    @Provides
    public WifiManager provideWifiManager() {
        // Uses the stored context's application context directly instead of a Context parameter,
        // so this provider does not depend on provideContext.
        return (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
    
    @Provides
    SharedPreferences provideMainPreferences(Context context) {
        // Opens the main preference file in private mode; the name must stay the same or
        // previously stored values will no longer be found.
        return context.getSharedPreferences("com.lacoon", Context.MODE_PRIVATE);
    }

    @Provides
    SharedPreferences provideTimeoutPreferences(Context context) {
        // A separate private file, so timeout values are kept apart from the main preferences.
        return context.getSharedPreferences("com.gallarix.sdk.timeout", Context.MODE_PRIVATE);
    }

    @Provides
    public ConnectivityManager provideConnectivityManager(Context appContext) {
        // The parameter shadows the field; the value comes from the injected Context, normally the
        // application context from provideContext.
        return (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Provides
    public PackageManager providePackageManager(Context appContext) {
        return appContext.getPackageManager();
    }

    @Provides
    OnDeviceDetection provideOnDeviceDetection(Context context, final Provider<ITrackerUtils> trackerUtilsProvider) {
        return new OnDeviceDetection(context, new LoggerCallbacks() {
            @Override
            public void info(String message) {
                Log2.info(message);
            }

            // Verbose messages are dropped, so only info, warning and error output from the
            // detection library reaches Log2.
            @Override
            public void verbose(String message) {
                // ignored
            }

            @Override
            public void error(String message, Throwable throwable) {
                Log2.error(message, throwable);
            }

            @Override
            public void error(String message) {
                Log2.error(message);
            }

            @Override
            public void warning(String message) {
                Log2.warning(message);
            }
        }, new TrackerCallbacks() {

            @Override
            public void reportOddAnalysisWithoutYaraRules() {
                Map<String, Object> params = new HashMap<>();
                // The device value joins maker and model with one space, for example maker M and
                // model X give "M X"; the API level goes in as an int.
                params.put(ITrackerUtils.CoreFirebaseAnalyticsKeys.DEVICE.getKey(), Build.MANUFACTURER + " " + Build.MODEL);
                params.put(ITrackerUtils.CoreFirebaseAnalyticsKeys.API.getKey(), Build.VERSION.SDK_INT);
                trackerUtilsProvider.get().report(ITrackerUtils.CoreFirebaseAnalyticsKeys.ODD_ANALYSIS_WITHOUT_YARA_RULES.getKey(), params);
            }

            @Override
            public void reportDebuggingDetection(NativeCallbacks.RunType runType) {
                Map<String, Object> params = new HashMap<>();
                // The run type is sent as its enum constant name.
                params.put(ITrackerUtils.CoreFirebaseAnalyticsKeys.RUN_TYPE.getKey(), runType.name());
                trackerUtilsProvider.get().report(ITrackerUtils.CoreFirebaseAnalyticsKeys.ANTI_DEBUGGING.getKey(), params);
            }

            @Override
            public void reportAntiEmulation(NativeCallbacks.AntiEmulationException exception) {
                // Anti-emulation is sent through logException with the exception itself, not as a
                // keyed event like the other three callbacks.
                trackerUtilsProvider.get().logException(exception);
            }

            @Override
            public void reportYaraRuleParsingError(YaraRuleType yaraRuleType, String message) {
                Map<String, Object> params = new HashMap<>();
                // Rule type name and message are combined under the VERSION key, for example type
                // R with message "m" gives "R m".
                params.put(ITrackerUtils.CoreFirebaseAnalyticsKeys.VERSION.getKey(), yaraRuleType.name() + " " + message);
                trackerUtilsProvider.get().report(ITrackerUtils.CoreFirebaseAnalyticsKeys.ODD_YARA_RULE_ERROR.getKey(), params);
            }
        });

    }

}
