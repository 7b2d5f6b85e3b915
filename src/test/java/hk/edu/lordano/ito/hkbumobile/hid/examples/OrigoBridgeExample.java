package hk.edu.lordano.ito.hkbumobile.hid.examples;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.selbevia.origo.api.OrigoMobileKeysApi;
import com.selbevia.origo.api.OrigoReaderConnectionController;
import com.selbevia.origo.api.ble.OrigoOpeningType;
import com.selbevia.origo.api.ble.OrigoReader;

import hk.edu.lordano.ito.hkbumobile.hid.OrigoBridgeModule;
import hk.edu.lordano.ito.hkbumobile.hid.OrigoBridgePackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

/**
 * Does React Native's part: builds the package, then calls the bridge the way a user's app would.
 * Run with: mvn -Dtest=OrigoBridgeExample test
 */
@RunWith(RobolectricTestRunner.class)
public class OrigoBridgeExample {
    private static void run(String name, Consumer<PromiseImpl> method) {
        PromiseImpl p = new PromiseImpl();
        method.accept(p);
        System.out.println(name + " -> " + p);
    }

    @Test
    public void userFlow() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT);
        ReactApplicationContext context = new ReactApplicationContext(app);
        NativeModule nm = new OrigoBridgePackage().createNativeModules(context).get(0);
        OrigoBridgeModule bridge = (OrigoBridgeModule) nm;
        System.out.println("module: " + bridge.getName());

        run("healthCheck", bridge::healthCheck);
        run("initOrigo(false)", p -> bridge.initOrigo(false, p));
        run("isContainMobileKey", bridge::isContainMobileKey);
        run("setupOrigoEndpoint(\"\")", p -> bridge.setupOrigoEndpoint("", p));
        run("setupOrigoEndpoint(code)", p -> bridge.setupOrigoEndpoint("K7QD-22MX-9PLA", p));
        run("isContainMobileKey", bridge::isContainMobileKey);
        run("startOrigo", bridge::startOrigo);

        OrigoReaderConnectionController readers = OrigoMobileKeysApi.getInstance().getOrigiReaderConnectionController();
        OrigoReader door = new OrigoReader("Library door", "C4:7F:51:0A:22:10", -55);
        readers.addReader(door);
        PromiseImpl connect = new PromiseImpl();
        bridge.onReaderConnect(connect);
        readers.openReader(door, OrigoOpeningType.TAP);
        System.out.println("onReaderConnect -> " + connect);

        run("toggleMode(true)", p -> bridge.toggleMode(true, p));
        System.out.println("scanning as foreground service: " + (readers.getForegroundNotification() != null));
        context.onHostPause();
        System.out.println("scanning after pause: " + readers.isScanning());
    }
}
