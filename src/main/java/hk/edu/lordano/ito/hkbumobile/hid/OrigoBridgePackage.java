/*
 * Registers the native bridge with React Native by supplying one OrigoBridgeModule per React
 * context, and exposes no native views.
 */
package hk.edu.lordano.ito.hkbumobile.hid;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class OrigoBridgePackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Each new React context gets a fresh bridge module, but all of them share the single
    // OrigoModule from getInstance, so its flags and stored promises carry over.
    return Arrays.<NativeModule>asList(new OrigoBridgeModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }

}
