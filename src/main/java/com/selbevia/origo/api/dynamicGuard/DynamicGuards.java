package com.selbevia.origo.api.dynamicGuard;

import android.content.Context;
import android.os.Debug;

/**
 * Runtime guards against a debugger and against hooking frameworks; subclasses decide what
 * happens when one is found.
 */
public abstract class DynamicGuards {
    private static final String[] HOOK_CLASSES = {
            "de.robv.android.xposed.XposedBridge",
            "com.saurik.substrate.MS$2",
    };

    public abstract void invokeDebuggerDetectionGuard();

    public abstract void invokeHookDetectionGuard();

    protected boolean isDebuggerDetected() {
        return Debug.isDebuggerConnected() || Debug.waitingForDebugger();
    }

    protected boolean isHookDetected(Context context) {
        for (String name : HOOK_CLASSES) {
            try {
                Class.forName(name, false, context.getClassLoader());
                return true;
            } catch (ClassNotFoundException ignored) {
            }
        }
        return false;
    }
}
