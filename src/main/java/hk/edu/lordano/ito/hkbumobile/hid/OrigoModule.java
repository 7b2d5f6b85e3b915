package hk.edu.lordano.ito.hkbumobile.hid;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.util.DeviceStatus;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.selbevia.origo.OrigoKeysApiFacade;
import com.selbevia.origo.api.OrigoApiConfiguration;
import com.selbevia.origo.api.OrigoMobileKey;
import com.selbevia.origo.api.OrigoMobileKeys;
import com.selbevia.origo.api.OrigoMobileKeysApi;
import com.selbevia.origo.api.OrigoMobileKeysCallback;
import com.selbevia.origo.api.OrigoMobileKeysException;
import com.selbevia.origo.api.OrigoMobileKeysProgressCallback;
import com.selbevia.origo.api.OrigoProgressEvent;
import com.selbevia.origo.api.OrigoReaderConnectionController;
import com.selbevia.origo.api.OrigoReaderConnectionInfoType;
import com.selbevia.origo.api.ble.OrigoBluetoothMode;
import com.selbevia.origo.api.ble.OrigoOpeningResult;
import com.selbevia.origo.api.ble.OrigoOpeningStatus;
import com.selbevia.origo.api.ble.OrigoOpeningTrigger;
import com.selbevia.origo.api.ble.OrigoOpeningType;
import com.selbevia.origo.api.ble.OrigoReader;
import com.selbevia.origo.api.ble.OrigoReaderConnectionCallback;
import com.selbevia.origo.api.ble.OrigoReaderConnectionListener;
import com.selbevia.origo.api.ble.OrigoScanConfiguration;
import com.selbevia.origo.api.ble.OrigoSeamlessOpeningTrigger;
import com.selbevia.origo.api.ble.OrigoTapOpeningTrigger;
import com.selbevia.origo.api.favoriteReader.OrigoFavoriteReaderManager;
import com.selbevia.origo.api.hce.OrigoHceConnectionCallback;
import com.selbevia.origo.api.hce.OrigoHceConnectionListener;
import com.selbevia.origo.api.hce.OrigoNfcConfiguration;

import java.util.Collections;
import java.util.List;

/**
 * Origo boilerplate module
 */
public class OrigoModule implements OrigoKeysApiFacade, OrigoMobileKeysCallback, OrigoReaderConnectionListener, OrigoHceConnectionListener, OrigoMobileKeysProgressCallback {
    /**
     * Process-wide singleton that adapts Origo SDK callbacks to React promises. The public fields
     * are read and written directly by OrigoBridgeModule.
     */
    private static final String TAG = "OrigoModule";
    public static final String ORIGO_APP_ID_DESCRIPTION = "DESCRIPTION";
    public static final String ORIGO_APP_ID = "YOUR_ORIGO_APP_ID";
    public static final int ORIGO_LOCK_SERVICE_CODE = 0x02;
    private static OrigoModule sharedInstance;
    private final Context context;
    private OrigoMobileKeysApi mobileKeysFactory;
    private OrigoKeysApiFacade mobileKeysApiFacade;
    private DeviceStatus deviceStatus;
    public Promise reactPromise;
    public Promise connectionPromise;
    /**
     * Set only in handleMobileKeysTransactionCompleted. A failed transaction leaves it false.
     */
    public Boolean didStartUp = false;
    /**
     * True once HCE or BLE scanning was started; cleared by stopScanning.
     */
    public Boolean didStartScan = false;
    public Boolean enableBackgroundMode = false;
    /**
     * One-shot request consumed by the next completed transaction, which then runs loadKeys.
     */
    public Boolean shouldLoadKey = false;

    private OrigoModule(Context context) {
        // Holding the application context keeps this long-lived singleton from retaining an
        // Activity.
        this.context = context.getApplicationContext();
        deviceStatus = new DeviceStatus(context);
    }

    public static OrigoModule getInstance(Context context) {
        // The first caller's context is kept, and later calls return the same object.
        if (sharedInstance == null) {
            OrigoModule instance = new OrigoModule(context);
            instance.initializeOrigo();
            sharedInstance = instance;
        }
        return sharedInstance;

    }

    /**
     * Initializes and configures the OrigoMobileKeys module.
     * <p>
     * This method sets up the necessary configurations for BLE and NFC communication
     * within the Origo Mobile Keys framework. It configures the scanning and opening
     * triggers, as well as the API configurations for interacting with the Origo platform.
     * The method also registers BLE and HCE connection listeners.
     * <p>
     * The following configurations are applied:
     * - BLE Scan Configuration: Configures how the BLE scanner behaves, including allowing background
     * scanning and setting up both tap and seamless opening triggers.
     * - API Configuration: Configures application details like the application ID, description
     * and NFC parameters.
     * <p>
     * The method initializes the OrigoMobileKeysApi with these configurations and registers
     * listeners to handle BLE and HCE connections.
     * <p>
     * Exceptions:
     * - Throws IllegalStateException if the OrigoMobileKeys API is not properly initialized.
     */
    public void initializeOrigo() {
        // Configure the BLE scanning module
        OrigoScanConfiguration scanConfiguration = new OrigoScanConfiguration.Builder(
                new OrigoOpeningTrigger[]{
                        new OrigoTapOpeningTrigger(context),  // Tap opening trigger
                        new OrigoSeamlessOpeningTrigger()     // Seamless opening trigger
                },
                ORIGO_LOCK_SERVICE_CODE  // Lock service code for the BLE connection
        )
                .setAllowBackgroundScanning(true) // Allow BLE scanning in the background
                .setBluetoothModeIfSupported(OrigoBluetoothMode.DUAL) // Set dual mode if supported
                .build();

        // Configure the API module with the necessary application details
        OrigoApiConfiguration apiConfiguration = new OrigoApiConfiguration.Builder()
                .setApplicationId(ORIGO_APP_ID) // Set the application ID
                .setApplicationDescription(ORIGO_APP_ID + "-" + ORIGO_APP_ID_DESCRIPTION) // Set a description for the application
                .setNfcParameters(new OrigoNfcConfiguration.Builder().build()) // Set NFC configuration
                .build();

        // Initialize the OrigoMobileKeysApi with the configurations and context
        mobileKeysFactory = OrigoMobileKeysApi.getInstance();
        // mobileKeysFactory stays null until this call. getMobileKeys and
        // getReaderConnectionController depend on it, so this must run first.
        mobileKeysFactory.initialize(
                context,
                apiConfiguration,
                scanConfiguration,
                ORIGO_APP_ID // Set the application ID used in the initialization process
        );

        // Check if the API was properly initialized and throw an exception if not
        if (!mobileKeysFactory.isInitialized()) {
            throw new IllegalStateException();
        }

        // Register BLE and HCE connection listeners
        new OrigoReaderConnectionCallback(context).registerReceiver(this); // BLE connection listener
        new OrigoHceConnectionCallback(context).registerReceiver(this);    // HCE connection listener
    }

    /**
     * Starts up the application, enabling the processing of mobile keys when the app is launched.
     * This method stores the selected mode, sets this module as the `OrigoKeysApiFacade`
     * and runs the mobile keys application startup.
     *
     * @param isBackgroundMode Indicates whether the app should run in background mode.
     */
    public void mobileKeysStartup(Boolean isBackgroundMode) {
        enableBackgroundMode = isBackgroundMode;
        // setupEndpoint and updateApiAction dereference mobileKeysApiFacade. They therefore
        // require this startup to have run first.
        mobileKeysApiFacade = this;
        // The result arrives through handleMobileKeysTransactionCompleted or
        // handleMobileKeysTransactionFailed, which settle reactPromise.
        getMobileKeys().applicationStartup(mobileKeysApiFacade);
    }

    /**
     * Sets up an endpoint after validating its existence. If the endpoint is already set up,
     * this method will proceed directly to the `onEndpointSetUpComplete` api. Otherwise,
     * it will initiate the process to create a new endpoint.
     *
     * @param invitationCode The invitation code used to set up the endpoint.
     */
    public void setupEndpoint(String invitationCode) {
        if (mobileKeysApiFacade.isEndpointSetUpComplete()) {
            // An endpoint that is already set up needs no SDK transaction, so the promise resolves
            // here.
            mobileKeysApiFacade.onEndpointSetUpComplete();
            reactPromise.resolve(null);
        } else {
            // create endpoint set up with invite code
            mobileKeysApiFacade.getMobileKeys().endpointSetup(mobileKeysApiFacade, invitationCode);
        }
    }

    /**
     * Updates the endpoint. This method first verifies whether the endpoint setup is complete.
     * If the setup is not complete, nothing is done.
     * If the setup is complete, it proceeds with updating the endpoint configuration.
     */
    public void updateApiAction() {
        // verify the endpoint setup is completed
        if (mobileKeysApiFacade.isEndpointSetUpComplete()) {
            // update is allowed after setup is completed
            // update endpoint configuration
            mobileKeysApiFacade.getMobileKeys().endpointUpdate(mobileKeysApiFacade);
        }
    }

    // list all keys and start or stop scanning depending on whether any key exists
    public void loadKeys() {
        // A listing failure leaves this null, and it is then treated as "no keys", which stops
        // scanning.
        List<OrigoMobileKey> listedKeys = null;
        try {
            listedKeys = mobileKeysApiFacade.getMobileKeys().listMobileKeys();
        } catch (OrigoMobileKeysException e) {
            Log.d(TAG, "Failed to list keys");
        }

        List<OrigoMobileKey> mobileKeys = listedKeys == null ? Collections.emptyList() : listedKeys;
        if (mobileKeys.isEmpty()) {
            stopScanning();
        } else {
            startScanning();
        }
    }

    public void startScanning() {
        OrigoReaderConnectionController controller = OrigoMobileKeysApi.getInstance().getOrigiReaderConnectionController();
        // HCE is enabled whenever NFC hardware exists, independent of BLE permissions.
        // didStartScan becomes true if either path starts.
        if (deviceStatus.supportsNfc()) {
            didStartScan = true;
            Log.d(TAG, "enabling HCE");
            controller.enableHce();
        }
        if (hasLocationPermissions()) {
            didStartScan = true;
            Log.d(TAG, "Starting BLE service");
            // Background mode scans as a foreground service with a notification, so it survives
            // pause. Plain scanning is stopped by onHostPause.
            if (enableBackgroundMode) {
                controller.startForegroundScanning(UnlockNotification.create(context));
            } else {
                controller.startScanning();
            }
        }
    }

    public void stopScanning() {
        // HCE and BLE are always stopped together. There is no way here to stop only one.
        didStartScan = false;
        Log.d(TAG, "Stop Scanning");
        OrigoReaderConnectionController controller = OrigoMobileKeysApi.getInstance().getOrigiReaderConnectionController();
        controller.disableHce();
        controller.stopScanning();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This is a 500 ms one-shot vibration. Pre-O devices use the duration-only overload.
            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(500);
        }
    }

    /**
     * On API 31+ only the Bluetooth runtime permissions are checked. Below 31, coarse or fine is
     * required, and API 29–30 additionally need fine. Example: API 29 with coarse only gives
     * false.
     */
    public boolean hasLocationPermissions() {
        boolean permissionGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionGranted &= ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
            permissionGranted &= ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_GRANTED;
            permissionGranted &= ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
            return permissionGranted;
        } else {
            permissionGranted &= ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissionGranted &= ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
        return permissionGranted;
    }

    /**
     * Returns null when the SDK throws, so callers receive null rather than an exception.
     */
    public EndpointInfo getEndpointInfo() {
        EndpointInfo endpointInfo = null;
        try {
            endpointInfo = getMobileKeys().getEndpointInfo().getEndpointInfo();
        } catch (Exception e) {}
        return endpointInfo;
    }

    public List<OrigoReader> getReader() {
        // Retrieve prioritized nearby readers
        return OrigoFavoriteReaderManager.getInstance().getPrioritizedNearByReaders();
    }

    public void toggleMode(Boolean mode) throws Exception {
        // `==` here compares Boolean objects.
        if (enableBackgroundMode == mode)
            throw new Exception("Already in this mode");
        // Scanning stops before the mode changes. The next completed transaction restarts it in
        // the new mode through loadKeys.
        stopScanning();
        enableBackgroundMode = mode;
        shouldLoadKey = true;
        updateApiAction();
    }

    @Override
    public OrigoMobileKeys getMobileKeys() {
        Log.d(TAG, "getMobileKeys");
        return mobileKeysFactory.getMobileKeys();
    }

    @Override
    public OrigoReaderConnectionController getReaderConnectionController() {
        Log.d(TAG, "getReaderConnectionController");
        return mobileKeysFactory.getOrigiReaderConnectionController();
    }

    @Override
    public OrigoScanConfiguration getOrigoScanConfiguration() {
        Log.d(TAG, "getOrigoScanConfiguration");
        return getReaderConnectionController().getScanConfiguration();
    }

    @Override
    public void onStartUpComplete() {
        Log.d(TAG, "onStartUpComplete: ");
    }

    @Override
    public void onEndpointSetUpComplete() {
        Log.d(TAG, "onEndpointSetUpComplete: ");
    }

    @Override
    public void endpointNotPersonalized() {
        Log.d(TAG, "endpointNotPersonalized: ");
    }

    @Override
    public boolean isEndpointSetUpComplete() {
        // The default is false, so an SDK exception is reported as "not set up".
        boolean didComplete = false;
        try {
            // Safely call the SDK method
            didComplete = getMobileKeys().isEndpointSetupComplete();
            Log.e(TAG, "isEndpointSetUpComplete() result: " + (didComplete ? "true" : "false"));
        } catch (OrigoMobileKeysException e) {
            // Catch the exception thrown by the SDK
            Log.e(TAG, "isEndpointSetUpComplete() error", e);
        }
        return didComplete;
    }

    @Override
    public void handleMobileKeysTransactionCompleted() {
        // Every completed transaction resolves the current reactPromise, whichever call stored it.
        if (reactPromise != null) {
            reactPromise.resolve(null);
        }
        Log.d(TAG, "handleMobileKeysTransactionCompleted");
        didStartUp = true;
        if (shouldLoadKey) {
            // The flag is cleared before loadKeys, so one request produces one key load.
            shouldLoadKey = false;
            loadKeys();
        }
    }

    @Override
    public void handleMobileKeysTransactionFailed(OrigoMobileKeysException e) {
        if (reactPromise != null) {
            // Failure rejects with the SDK exception and leaves didStartUp and shouldLoadKey
            // unchanged.
            reactPromise.reject(e);
        }
        Log.d(TAG, "handleMobileKeysTransactionFailed");
    }

    @Override
    public void onReaderConnectionOpened(OrigoReader origoReader, OrigoOpeningType origoOpeningType) {
        Log.d(TAG, "onReaderConnectionOpened OrigoReader:" + origoReader + "; OrigoOpeningType:" + origoOpeningType);
        vibrate();
        // The promise is not cleared after resolving. A promise settles only once, so JS must call
        // onReaderConnect again to see the next event.
        if (connectionPromise != null) {
            WritableMap map = Arguments.createMap();
            map.putString("type", "ble");
            connectionPromise.resolve(map);
        }
    }

    @Override
    public void onReaderConnectionClosed(OrigoReader origoReader, OrigoOpeningResult origoOpeningResult) {
        Log.d(TAG, "onReaderConnectionClosed OrigoReader:" + origoReader + "; origoOpeningResult:" + origoOpeningResult);
    }

    @Override
    public void onReaderConnectionFailed(OrigoReader origoReader, OrigoOpeningType origoOpeningType, OrigoOpeningStatus origoOpeningStatus) {
        Log.d(TAG, "onReaderConnectionFailed OrigoReader:" + origoReader + "; OrigoOpeningType:" + origoOpeningType + "; origoOpeningStatus:" + origoOpeningStatus);
        vibrate();
        if (connectionPromise != null) {
            WritableMap map = Arguments.createMap();
            // The status is sent as its enum ordinal, so its meaning depends on the SDK's
            // declaration order.
            map.putInt("errorStatus", origoOpeningStatus.ordinal());
            connectionPromise.resolve(map);
        }
    }

    @Override
    public void onHceSessionOpened() {
        Log.d(TAG, "onHceSessionOpened");
        vibrate();
        if (connectionPromise != null) {
            WritableMap map = Arguments.createMap();
            map.putString("type", "nfc");
            connectionPromise.resolve(map);
        }
    }

    @Override
    public void onHceSessionClosed(int reason) {
        Log.d(TAG, "onHceSessionClosed i:" + reason);
    }

    @Override
    public void onHceSessionInfo(OrigoReaderConnectionInfoType origoReaderConnectionInfoType) {
        Log.d(TAG, "onHceSessionInfo origoReaderConnectionInfoType:" + origoReaderConnectionInfoType);
    }

    @Override
    public void handleMobileKeysTransactionProgress(@NonNull OrigoProgressEvent origoProgressEvent) {
        Log.d(TAG, "handleMobileKeysTransactionProgress: " + origoProgressEvent.progressType());
        switch (origoProgressEvent.progressType()) {
            // Issue, revoke and update events request a key reload. After the transaction
            // completes, scanning then follows the new key count.
            case MOBILE_KEY_ISSUE:
            case MOBILE_KEY_REVOKE:
            case MOBILE_KEY_UPDATE:
                shouldLoadKey = true;
                break;
            default:
                break;
        }
    }
}
