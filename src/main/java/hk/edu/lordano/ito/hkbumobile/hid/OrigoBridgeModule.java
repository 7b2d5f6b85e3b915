package hk.edu.lordano.ito.hkbumobile.hid;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.util.DeviceStatus;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.selbevia.origo.api.ble.OrigoReader;

import java.util.Objects;

/**
 * React Native module registered as "OrigoBridge". Every instance delegates to one process-wide
 * OrigoModule, so the stored promises and flags are shared across bridge reloads.
 */
public class OrigoBridgeModule extends ReactContextBaseJavaModule implements LifecycleEventListener {
  private final ReactApplicationContext reactContext;
  private final OrigoModule origoModule;
  private static final int PermissionRequestCode = 3411;
  private static final String TAG = "OrigoBridgeModule";

  public OrigoBridgeModule(ReactApplicationContext context) {
    super(context);
    reactContext = context;
    // getInstance keeps the context from its first call. Later contexts are ignored.
    origoModule = OrigoModule.getInstance(context);
    // Host resume, pause and destroy drive scanning, as handled in the onHost* methods below.
    reactContext.addLifecycleEventListener(this);
  }

  @Override
  public String getName() {
    return "OrigoBridge";
  }

  /**
   * Boot up the endpoint, necessary before any interaction with the user
   *
   * @param enableBackgroundMode true => Background mode (scanning continues when the app is paused), false =>
   *                             Foreground mode (scanning stops when the app is paused)
   * @param promise              resolve handle and reject handle of this invocation
   */
  @ReactMethod
  public void initOrigo(Boolean enableBackgroundMode, Promise promise) {
    try {
      // didStartUp becomes true only when the SDK reports a completed transaction, not when this
      // method returns.
      if (origoModule.didStartUp)
        throw new Exception("Already start up");
      // This must be stored before startup, because the SDK callbacks settle whatever promise is
      // in reactPromise. A later call replaces it, and the earlier promise is then never settled
      // by those callbacks.
      origoModule.reactPromise = promise;
      // The promise is resolved or rejected later, in handleMobileKeysTransactionCompleted or
      // handleMobileKeysTransactionFailed.
      origoModule.mobileKeysStartup(enableBackgroundMode);
    } catch (Exception e) {
      promise.reject("E_ORIGO_INIT_FAILED", e.getMessage());
    }
  }

  /**
   * Endpoint setup using invitation code, match what is issued to a mobile device
   *
   * @param invitationCode invitation code issued to the mobile device
   * @param promise        resolve handle and reject handle of this invocation
   */
  @ReactMethod
  public void setupOrigoEndpoint(String invitationCode, Promise promise) {
    try {
      // Null and "" are rejected here, before the SDK is touched.
      if (invitationCode == null || Objects.equals(invitationCode, ""))
        throw new Exception("Empty invitation code");
      origoModule.reactPromise = promise;
      // If the endpoint is already set up, this resolves at once. Otherwise the outcome arrives
      // through the transaction callbacks.
      origoModule.setupEndpoint(invitationCode);
    } catch (Exception e) {
      promise.reject("E_ORIGO_SETUP_FAILED", e.getMessage());
    }
  }

  /**
   * Start Origo endpoint and runs the process of loading keys
   *
   * @param promise resolve handle and reject handle of this invocation
   */
  @ReactMethod
  public void startOrigo(Promise promise) {
    try {
      // isEndpointSetUpComplete also returns false when the SDK throws, so an SDK error reads as
      // "not setup".
      if (!origoModule.isEndpointSetUpComplete())
        throw new Exception("Endpoint not setup");

      origoModule.reactPromise = promise;
      // This flag makes the next completed transaction call loadKeys, which starts or stops
      // scanning depending on the key count.
      origoModule.shouldLoadKey = true;
      origoModule.updateApiAction();
      // The promise resolves as soon as the update is requested. Key loading happens on the later
      // callback.
      promise.resolve(null);
    } catch (Exception e) {
      promise.reject("E_ORIGO_START_FAILED", e.getMessage());
    }
  }

  /**
   * Check for the device health condition, including: 1. NFC support and 2. bluetooth support
   *
   * @param promise resolve handle and reject handle of this invocation, with device status in object
   */
  @ReactMethod
  public void healthCheck(Promise promise) {
    try {
      DeviceStatus deviceStatus = new DeviceStatus(reactContext);
      WritableMap map = Arguments.createMap();
      map.putBoolean("bleSupport", deviceStatus.supportsBle());
      map.putBoolean("bleTurnOn", deviceStatus.bluetoothEnabled(reactContext));
      map.putBoolean("nfcSupport", deviceStatus.supportsNfc());
      map.putBoolean("nfcTurnOn", deviceStatus.nfcEnabled(reactContext));
      promise.resolve(map);
    } catch (IllegalStateException e) {
      promise.reject("E_ORIGO_START_FAILED", e.getMessage());
    }
  }

  /**
   * Registers the connection promise to register callbacks on the connection being made as OnReaderConnectionOpened and
   * OnReaderConnectionFailed
   *
   * @param promise resolve handle and reject handle of this invocation, where a promise will be resolved on the
   *                OnReaderConnectionOpened callback being triggered on the reader connection being made successfully
   */
  @ReactMethod
  public void onReaderConnect(Promise promise) {
    try {
      // The promise is held until the next reader event. It resolves with {type:"ble"},
      // {type:"nfc"}, or {errorStatus: ordinal} on BLE failure; failure resolves rather than
      // rejects. Only one promise is kept, so a later call replaces it.
      origoModule.connectionPromise = promise;
    } catch (IllegalStateException e) {
      promise.reject("E_ORIGO_START_FAILED", e.getMessage());
    }
  }

  /**
   * Collect SDK, endpoint, reader and device information
   *
   * @param promise resolve handle and reject handle of this invocation
   */
  @ReactMethod
  public void getOrigoInfo(Promise promise) {
    try {
      DeviceStatus deviceStatus = new DeviceStatus(reactContext);
      EndpointInfo endpointInfo = origoModule.getEndpointInfo();
      final WritableArray readerList = Arguments.createArray();
      for (OrigoReader reader : origoModule.getReader()) {
        WritableMap readerObj = Arguments.createMap();
        readerObj.putString("name", reader.getName());
        readerList.pushMap(readerObj);
      }
      WritableMap map = Arguments.createMap();
      // Both version strings are literals reported as written. They are not read from the SDK at
      // runtime.
      map.putString("HID_Mobile_Access_Version", "2.2.2 (2024080916)");
      map.putString("HID_Origo_SDK_version", "1.9.1");
      map.putString("Opening_Mode", origoModule.enableBackgroundMode ? "Background" : "Foreground");
      map.putArray("Readers", readerList);
      map.putString("Endpoint_Status", endpointInfo.isPersonalized() ? "Personalized" : "Not personalized");
      map.putString("Seos_ID", endpointInfo.getSeosId());
      // String.valueOf turns a null date into the text "null".
      map.putString("Last_Server_Communication", String.valueOf(endpointInfo.getLastServerSyncDate()));
      map.putString("Endpoint_App_Version", endpointInfo.getEndpointAppVersion());
      map.putString("Environment", endpointInfo.getServer());
      map.putString("OS_version", Build.VERSION.RELEASE + " (API Level" + Build.VERSION.SDK_INT + ")");
      map.putBoolean("Bluetooth", deviceStatus.supportsBle());
      map.putBoolean("Bluetooth_Permission", hasBluetoothPermission());
      map.putBoolean("Location_Services", hasLocationFeature());
      map.putBoolean("Location_Services_Permission", hasLocationPermission());
      map.putBoolean("NFC", deviceStatus.supportsNfc());
      // This key reports whether NFC is currently turned on, not a granted permission.
      map.putBoolean("NFC_Permission", deviceStatus.nfcEnabled(reactContext));
      promise.resolve(map);
    } catch (IllegalStateException e) {
      promise.reject("E_ORIGO_START_FAILED", e.getMessage());
    }
  }

  /**
   * Promise will resolve a Boolean value of whether there is key downloaded
   *
   * @param promise resolve handle and reject handle of this invocation
   */
  @ReactMethod
  public void isContainMobileKey(Promise promise) {
    try {
      // Resolves true when at least one key is listed.
      promise.resolve(!origoModule.getMobileKeys().listMobileKeys().isEmpty());
    } catch (Exception e) {
      promise.reject("E_ORIGO_CONTAIN_MOBILE_KEY_FAILED", e.getMessage());
    }
  }

  /**
   * Switch between background and foreground mode
   *
   * @param mode    The mode to change to, true for background, false for foreground
   * @param promise resolve handle and reject handle of this invocation
   */
  @ReactMethod
  public void toggleMode(Boolean mode, Promise promise) {
    try {
      origoModule.reactPromise = promise;
      // Throws "Already in this mode" when the mode is unchanged. Otherwise scanning stops and
      // restarts after the next completed transaction.
      origoModule.toggleMode(mode);
      promise.resolve(null);
    } catch (Exception e) {
      promise.reject("E_ORIGO_TOGGLE_MODE_FAILED", e.getMessage());
    }
  }

  public boolean hasBluetoothPermission() {
    // API 31+ uses the runtime Bluetooth permissions. Older versions use the install-time
    // BLUETOOTH permission.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      return hasPermission(Manifest.permission.BLUETOOTH_SCAN)
        && hasPermission(Manifest.permission.BLUETOOTH_ADVERTISE)
        && hasPermission(Manifest.permission.BLUETOOTH_CONNECT);
    }
    return (hasPermission(Manifest.permission.BLUETOOTH));
  }

  public boolean hasLocationPermission() {
    // API 29+ needs both coarse and fine location. Below that, coarse alone counts as granted.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      return hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
        && hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    return hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
  }

  public boolean hasPermission(String permission) {
    return reactContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
  }

  public boolean hasLocationFeature() {
    return hasFeature(PackageManager.FEATURE_LOCATION);
  }

  public boolean hasFeature(String feature) {
    return reactContext.getPackageManager().hasSystemFeature(feature);
  }
  private void requestLocationPermission() {
    if (!origoModule.hasLocationPermissions()) {
      // The request code is passed along so the permission result callback can be matched to this
      // request.
      getCurrentActivity().requestPermissions(getPermissions(), PermissionRequestCode);
    }
  }

  private static String[] getPermissions() {
    String[] permissions;
    // On API 31+ only the Bluetooth permissions are requested. This matches what
    // OrigoModule.hasLocationPermissions checks on those versions.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      permissions = new String[]{
        Manifest.permission.BLUETOOTH_SCAN,
        Manifest.permission.BLUETOOTH_ADVERTISE,
        Manifest.permission.BLUETOOTH_CONNECT,
      };
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      permissions = new String[]{
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
      };
    } else {
      permissions = new String[]{
        Manifest.permission.ACCESS_COARSE_LOCATION
      };
    }
    return permissions;
  }


  @Override
  public void onHostResume() {
    Log.d(TAG, "onHostResume");
    // Re-syncs only after startup has completed and permissions are held. Scanning is decided in
    // loadKeys once the update transaction completes.
    if(origoModule.didStartUp && origoModule.hasLocationPermissions()) {
      origoModule.shouldLoadKey = true;
      origoModule.updateApiAction();
    }
  }

  @Override
  public void onHostPause() {
    Log.d(TAG, "onHostPause");
    // Foreground mode stops scanning on pause. Background mode keeps it running.
    if(!origoModule.enableBackgroundMode && origoModule.didStartScan) {
      origoModule.stopScanning();
    }
  }

  @Override
  public void onHostDestroy() {
    Log.d(TAG, "onHostDestroy");
    // Unlike pause, this stops scanning whether or not didStartScan is set.
    if (!origoModule.enableBackgroundMode) {
      origoModule.stopScanning();
    }
  }
}
