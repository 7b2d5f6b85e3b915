// Stand-in for React Native's bridge (com.facebook.react), written from the project's callers: only the members they use.
package com.facebook.react.modules.core;

public final class DeviceEventManagerModule {
    private DeviceEventManagerModule() {
    }

    /** The JS module that receives device events; ReactContext.getJSModule hands one out. */
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
