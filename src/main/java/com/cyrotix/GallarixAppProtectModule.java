/*
 * Exposes the App Protect SDK to React Native JavaScript: getConstants publishes the numeric codes
 * JS must send back, and each @ReactMethod turns those codes into SDK enums, calls the shared SDK
 * instance, and settles the given Promise. Detection types travel as ordinal plus one and
 * detection settings as plain ordinal, so extractDetectionTypes, getDetectionSetting and
 * setDetectionSetting must use the same offsets as the constants. SDK log lines reach JS as device
 * events named by the last string accepted by setLoggerCallback. Risk and status results are
 * converted to bridge maps through the model classes.
 */
package com.cyrotix;

import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.cyrotix.model.SBMCurrentStatusResponse;
import com.cyrotix.model.SBMRiskResponse;
import com.gallarix.sdk.AppProtectApi;
import com.gallarix.sdk.AppProtectDetectionSettings;
import com.gallarix.sdk.AppProtectDetectionType;
import com.gallarix.sdk.AppProtectScanResult;
import com.gallarix.sdk.callbacks.AppProtectInitializationCallBack;
import com.gallarix.sdk.callbacks.AppProtectLoggerCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@ReactModule(name = GallarixAppProtectModule.NAME)
public class GallarixAppProtectModule extends ReactContextBaseJavaModule {
  public static final String NAME = "GallarixAppProtect";
  private static final String MESSAGE = "message";
  private static final String LOG_LEVEL = "logLevel";
  private static final String ERROR = "error";
  private static final String VERBOSE = "verbose";
  private static final String INFO = "info";
  private static final String DEBUG = "debug";
  private static final String WARN = "warn";
  private static final String ASSERT = "assert";
  /**
   * Fetched once when the module is constructed; every method below acts on this one SDK instance.
   */
  private AppProtectApi sbmClient = AppProtectApi.requireInstance();

  /**
   * Static, so it is shared by every module instance; the logger lambda reads it at emit time, so
   * a later accepted name applies to all events emitted after that call.
   */
  private static String eventName;

  public GallarixAppProtectModule(ReactApplicationContext context) {
    super(context);
  }

  @Override
  @NonNull
  public String getName() {
    return NAME;
  }

  /**
   * JS reads these as module constants. Detection type codes start at 1 (ordinal + 1), setting
   * codes at 0 (ordinal), and the log level codes are the android.util.Log ints that logger events
   * carry.
   */
  @Override
  public Map<String, Object> getConstants() {
    final Map<String, Object> constants = new HashMap<>();

    constants.put(MESSAGE, MESSAGE);
    constants.put(LOG_LEVEL, LOG_LEVEL);
    constants.put(ERROR, Log.ERROR);
    constants.put(VERBOSE, Log.VERBOSE);
    constants.put(INFO, Log.INFO);
    constants.put(DEBUG, Log.DEBUG);
    constants.put(WARN, Log.WARN);
    constants.put(ASSERT, Log.ASSERT);

    // initializeWithAPIKey resolves with the same string stored under the first of these keys.
    constants.put("SBMClientRegistrationResultSuccess", "AUTHORIZATION_SUCCESS");
    constants.put("SBMClientAuthorizationResultFailure", "AUTHORIZATION_FAILURE");
    constants.put("SBMClientAuthorizationResultMissingPermissions", "MISSING_PERMISSIONS_EVENT_TYPE");

    // Offset by one, so the type whose ordinal is 0 is sent as 1; extractDetectionTypes and
    // setDetectionSetting undo the same offset.
    constants.put("SBMClientDetectionTypeDeviceSettings", AppProtectDetectionType.DEVICE_SETTINGS.ordinal() + 1);
    constants.put("SBMClientDetectionTypeApps", AppProtectDetectionType.APP.ordinal() + 1);
    constants.put("SBMClientDetectionTypeNetwork", AppProtectDetectionType.NETWORK.ordinal() + 1);
    constants.put("SBMClientDetectionTypeRoot", AppProtectDetectionType.ROOT.ordinal() + 1);

    // No offset here, because getDetectionSetting matches the raw int against ordinal().
    constants.put("SBMClientDetectionSettingAll", AppProtectDetectionSettings.BACKGROUND_ALL.ordinal());
    constants.put("SBMClientDetectionSettingBackgroundOff", AppProtectDetectionSettings.BACKGROUND_OFF.ordinal());
    constants.put("SBMClientDetectionSettingScheduled", AppProtectDetectionSettings.BACKGROUND_SCHEDULED.ordinal());
    constants.put("SBMClientDetectionSettingEvents", AppProtectDetectionSettings.BACKGROUND_EVENTS.ordinal());
    constants.put("SBMClientDetectionSettingNoScans", AppProtectDetectionSettings.BACKGROUND_NO_SCANS.ordinal());

    return constants;
  }

  @ReactMethod
  public void setLoggerCallback(String eventName, Promise promise) {
    // A null or empty name rejects with code "false" and leaves any earlier callback and event
    // name in place.
    if (eventName == null || eventName.isEmpty()) {
      promise.reject(Boolean.FALSE.toString(), "empty event name");
    } else {
        GallarixAppProtectModule.eventName = eventName;
      // Each SDK log line goes to JS as {message, logLevel}, logLevel being one of the exported
      // android.util.Log values.
      sbmClient.setLoggerCallback((level, message) -> {
        WritableMap event = Arguments.createMap();
        event.putString(MESSAGE, message);
        // ERROR maps to Log.ERROR, WARNING to Log.WARN, and every other SDK level falls back to
        // Log.INFO.
        event.putInt(LOG_LEVEL, level == AppProtectLoggerCallback.LogLevel.ERROR ? Log.ERROR
            : level == AppProtectLoggerCallback.LogLevel.WARNING ? Log.WARN : Log.INFO);
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit(GallarixAppProtectModule.eventName, event);
      });

      promise.resolve(Boolean.TRUE);
    }
  }

  /**
   * Resolves with "AUTHORIZATION_SUCCESS" when the SDK reports success, otherwise rejects with the
   * SDK's message; the Promise settles only when the SDK invokes this callback.
   */
  @ReactMethod
  public void initializeWithAPIKey(String apiKey, Promise authorizationCallback) {
    sbmClient.initialize(new AppProtectInitializationCallBack() {
      @Override
      public void onInitializationCompleted(boolean success, String message) {
        if (success) {
          authorizationCallback.resolve("AUTHORIZATION_SUCCESS");
        } else {
          authorizationCallback.reject(message);
        }
      }
    });
  }

  @ReactMethod
  public void scanFeatures(ReadableArray detectionTypes, Promise callback) {
    // An empty array (the SDK's "every type") reaches scan when the input is null, empty or holds
    // no recognised values.
    AppProtectDetectionType[] types = parseDetectionTypes(detectionTypes);
    // The Promise resolves once with each result's toString(), in the order the SDK lists them.
    sbmClient.scan(list -> {
        WritableArray arr = new WritableNativeArray();
        for (AppProtectScanResult result : list) {
            arr.pushString(result.toString());
        }

        callback.resolve(arr);
    },0, null, types);
  }

  /**
   * Copies the collected types into an array in input order, keeping duplicates, so [2, 2] yields
   * two entries of the same type.
   */
  private AppProtectDetectionType[] parseDetectionTypes(ReadableArray array) {
    ArrayList<AppProtectDetectionType> types = new ArrayList<>();
    extractDetectionTypes(array, types);

    // Stays empty when no types were collected.
    AppProtectDetectionType[] res = new AppProtectDetectionType[0];
    if (types.size() > 0) {
      res = new AppProtectDetectionType[types.size()];
      for (int i = 0; i < types.size(); i++) {
        res[i] = types.get(i);
      }
    }

    return res;
  }

  private void extractDetectionTypes(ReadableArray array, ArrayList<AppProtectDetectionType> types) {
    if (null == array) {
      return;
    }

    // Null slots are skipped before getDouble reads a slot as a number.
    for (int i = 0; i < array.size(); i++) {
      if (array.isNull(i)) {
        continue;
      }

      // Compared as a double, so 2.0 matches the type with ordinal 1, while 2.5 or 7 match nothing
      // and are dropped without error.
      double type = array.getDouble(i);
      if (type == (AppProtectDetectionType.ROOT.ordinal() + 1)) {
        types.add(AppProtectDetectionType.ROOT);
      } else if (type == (AppProtectDetectionType.APP.ordinal() + 1)) {
        types.add(AppProtectDetectionType.APP);
      } else if (type == (AppProtectDetectionType.NETWORK.ordinal() + 1)) {
        types.add(AppProtectDetectionType.NETWORK);
      } else if (type == (AppProtectDetectionType.DEVICE_SETTINGS.ordinal() + 1)) {
        types.add(AppProtectDetectionType.DEVICE_SETTINGS);
      }
    }
  }

  @ReactMethod
  public void getCurrentStatus(Promise callback) {
    // No scan date is known here, so null is passed and the date key is left out of the resulting
    // map.
    SBMCurrentStatusResponse response = new SBMCurrentStatusResponse(null, sbmClient.getRequiredActions());
    WritableMap map = response.toWritableMap();

    callback.resolve(map);
  }

  @ReactMethod
  public void getRisks(Promise callback) {
    // The date field is filled with the time of this call.
    SBMRiskResponse response = new SBMRiskResponse(sbmClient.getRisks(), new Date());
    WritableMap map = response.toWritableMap();

    callback.resolve(map);
  }

  @ReactMethod
  public void deviceId(Promise callback) {
    callback.resolve(sbmClient.getDeviceId());
  }

  @ReactMethod
  public void getVersion(Promise callback) {
      callback.resolve(sbmClient.getVersion());
  }

  /**
   * Maps a raw setting code to its enum by ordinal; any code with no matching ordinal yields null,
   * which setDetectionSetting turns into a rejection.
   */
  private AppProtectDetectionSettings getDetectionSetting(int settingType) {
    if (settingType == AppProtectDetectionSettings.BACKGROUND_ALL.ordinal()) {
      return AppProtectDetectionSettings.BACKGROUND_ALL;
    }

    if (settingType == AppProtectDetectionSettings.BACKGROUND_OFF.ordinal()) {
      return AppProtectDetectionSettings.BACKGROUND_OFF;
    }

    if (settingType == AppProtectDetectionSettings.BACKGROUND_SCHEDULED.ordinal()) {
      return AppProtectDetectionSettings.BACKGROUND_SCHEDULED;
    }

    if (settingType == AppProtectDetectionSettings.BACKGROUND_EVENTS.ordinal()) {
      return AppProtectDetectionSettings.BACKGROUND_EVENTS;
    }

    if (settingType == AppProtectDetectionSettings.BACKGROUND_NO_SCANS.ordinal()) {
      return AppProtectDetectionSettings.BACKGROUND_NO_SCANS;
    }

    return null;
  }

  @ReactMethod
  public void setDetectionSetting(Double detectionType, Double settingType, Promise callback) {
    // intValue truncates, so 1.9 is treated as 1.
    AppProtectDetectionSettings detectionSetting = getDetectionSetting(settingType.intValue());
    if (detectionSetting != null) {
      // Only apps, network and device-settings types can be configured; ROOT or any other code
      // rejects and returns before the resolve below.
      if (detectionType == (AppProtectDetectionType.APP.ordinal() + 1)) {
        sbmClient.setAppsDetectionSettings(detectionSetting);
      } else if (detectionType == (AppProtectDetectionType.NETWORK.ordinal() + 1)) {
        sbmClient.setNetworksDetectionSettings(detectionSetting);
      } else if (detectionType == (AppProtectDetectionType.DEVICE_SETTINGS.ordinal()+ 1)) {
        sbmClient.setDeviceDetectionSettings(detectionSetting);
      } else {
        callback.reject(Boolean.FALSE.toString(), "incorrect detection type value");
          return;
      }

      callback.resolve(Boolean.TRUE);
    } else {
      // The setting is checked first, so a bad setting rejects with this message even when the
      // type is also bad.
      callback.reject(Boolean.FALSE.toString(), "incorrect detection setting value");
    }
  }

  @ReactMethod
  public void isFirstScanCompleted(Promise promise) {
    boolean isFirstScanCompleted = sbmClient.isFirstScanCompleted();

    promise.resolve(isFirstScanCompleted);
  }

  /**
   * No Promise, so JS gets no confirmation that the SDK applied the change.
   */
  @ReactMethod
  public void enableScreenCaptureProtection(Boolean isEnabled) {
     sbmClient.enableScreenCaptureProtection(isEnabled);
  }

  @ReactMethod
  public void enableClipboardProtection(Boolean isEnabled) {
    sbmClient.enableClipboardProtection(isEnabled);
  }
}
