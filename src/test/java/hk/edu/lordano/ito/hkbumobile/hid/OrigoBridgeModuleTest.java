package hk.edu.lordano.ito.hkbumobile.hid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.selbevia.origo.api.OrigoMobileKeysApi;
import com.selbevia.origo.api.OrigoReaderConnectionController;
import com.selbevia.origo.api.ble.OrigoOpeningType;
import com.selbevia.origo.api.ble.OrigoReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class OrigoBridgeModuleTest {
    private Application app;
    private OrigoBridgeModule module;

    @Before
    public void setUp() throws Exception {
        Field f = OrigoModule.class.getDeclaredField("sharedInstance");
        f.setAccessible(true);
        f.set(null, null);
        OrigoMobileKeysApi.reset();
        app = RuntimeEnvironment.getApplication();
        module = new OrigoBridgeModule(new ReactApplicationContext(app));
    }

    private PromiseImpl call(java.util.function.Consumer<PromiseImpl> method) {
        PromiseImpl p = new PromiseImpl();
        method.accept(p);
        return p;
    }

    private void grantBle() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT);
    }

    private OrigoReaderConnectionController controller() {
        return OrigoMobileKeysApi.getInstance().getOrigiReaderConnectionController();
    }

    private void initSetupStart(boolean background) {
        assertTrue(call(p -> module.initOrigo(background, p)).isResolved());
        assertTrue(call(p -> module.setupOrigoEndpoint("ABCD-EFGH-1234", p)).isResolved());
        assertTrue(call(module::startOrigo).isResolved());
    }

    @Test
    public void initOrigoResolvesOnceThenRejectsRepeat() {
        PromiseImpl first = call(p -> module.initOrigo(false, p));
        assertTrue(first.isResolved());
        PromiseImpl again = call(p -> module.initOrigo(false, p));
        assertEquals("E_ORIGO_INIT_FAILED", again.getCode());
        assertEquals("Already start up", again.getMessage());
    }

    @Test
    public void initOrigoInBackgroundModeScansAsForegroundService() {
        grantBle();
        initSetupStart(true);
        assertTrue(controller().isScanning());
        assertNotNull(controller().getForegroundNotification());
        module.onHostPause();
        assertTrue(controller().isScanning());
    }

    @Test
    public void foregroundModeStopsScanningOnPause() {
        grantBle();
        initSetupStart(false);
        assertTrue(controller().isScanning());
        assertNull(controller().getForegroundNotification());
        module.onHostPause();
        assertFalse(controller().isScanning());
    }

    @Test
    public void missingBluetoothPermissionStartsNoScan() {
        initSetupStart(false);
        assertFalse(controller().isScanning());
        assertFalse(OrigoModule.getInstance(app).didStartScan);
    }

    @Test
    public void setupOrigoEndpointStoresKeyAndRejectsEmptyCode() {
        call(p -> module.initOrigo(false, p));
        PromiseImpl empty = call(p -> module.setupOrigoEndpoint("", p));
        assertEquals("E_ORIGO_SETUP_FAILED", empty.getCode());
        assertEquals(false, call(module::isContainMobileKey).getValue());
        assertTrue(call(p -> module.setupOrigoEndpoint("ABCD-EFGH-1234", p)).isResolved());
        assertEquals(true, call(module::isContainMobileKey).getValue());
    }

    @Test
    public void startOrigoRejectsWithoutEndpoint() {
        call(p -> module.initOrigo(false, p));
        PromiseImpl p = call(module::startOrigo);
        assertEquals("Endpoint not setup", p.getMessage());
    }

    @Test
    public void healthCheckReportsDeviceFeatures() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, false);
        WritableMap map = (WritableMap) call(module::healthCheck).getValue();
        assertTrue(map.getBoolean("bleSupport"));
        assertFalse(map.getBoolean("nfcSupport"));
        assertFalse(map.getBoolean("nfcTurnOn"));
    }

    @Test
    public void onReaderConnectResolvesWithBleOpening() {
        grantBle();
        initSetupStart(false);
        PromiseImpl connect = call(module::onReaderConnect);
        OrigoReader door = new OrigoReader("Door 1", "AA:BB", -50);
        controller().addReader(door);
        controller().openReader(door, OrigoOpeningType.TAP);
        assertEquals("ble", ((WritableMap) connect.getValue()).getString("type"));
    }

    @Test
    public void onReaderConnectResolvesWithNfcSession() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        initSetupStart(false);
        PromiseImpl connect = call(module::onReaderConnect);
        controller().tapNfc();
        assertEquals("nfc", ((WritableMap) connect.getValue()).getString("type"));
    }

    // The favourite-reader manager's hidden strings are empty in the project, so building it fails
    // and getOrigoInfo (which lists readers through it) throws past its IllegalStateException catch.
    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void getOrigoInfoFailsOnFavoriteReaderManager() {
        grantBle();
        initSetupStart(true);
        controller().addReader(new OrigoReader("Door 1", "AA:BB", -50));
        call(module::getOrigoInfo);
    }

    @Test
    public void toggleModeRejectsSameModeAndRestartsScanInNewMode() {
        grantBle();
        initSetupStart(false);
        assertEquals("Already in this mode", call(p -> module.toggleMode(false, p)).getMessage());
        assertTrue(call(p -> module.toggleMode(true, p)).isResolved());
        assertTrue(controller().isScanning());
        assertNotNull(controller().getForegroundNotification());
    }
}
