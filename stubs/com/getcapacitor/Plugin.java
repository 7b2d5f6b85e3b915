// Stand-in for Capacitor's Plugin base class: the activity and context of its bridge, permission
// state and requests for the aliases of its @CapacitorPlugin annotation, and activities started for
// a result. Android answers the requests through the activity's result registry (so requests need
// an androidx ComponentActivity); the plugin's named callback method is then called with the call.
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Plugin {
    private static final AtomicInteger launches = new AtomicInteger();
    private Bridge bridge;
    // No JavaScript side listens here: events the sender asks to retain are kept, the rest dropped.
    private final List<JSObject> retainedEvents = new ArrayList<>();

    void setBridge(Bridge bridge) {
        this.bridge = bridge;
    }

    public Bridge getBridge() {
        return bridge;
    }

    public Activity getActivity() {
        return bridge == null ? null : bridge.getActivity();
    }

    public Context getContext() {
        return getActivity();
    }

    protected void handleOnStart() {
    }

    protected void notifyListeners(String eventName, JSObject data, boolean retainUntilConsumed) {
        if (retainUntilConsumed) {
            retainedEvents.add(new JSObject().put("eventName", eventName).put("data", data));
        }
    }

    private String[] aliasPermissions(String alias) {
        CapacitorPlugin info = getClass().getAnnotation(CapacitorPlugin.class);
        if (info != null) {
            for (Permission permission : info.permissions()) {
                if (permission.alias().equals(alias)) return permission.strings();
            }
        }
        throw new IllegalArgumentException("no permission alias " + alias);
    }

    public PermissionState getPermissionState(String alias) {
        for (String permission : aliasPermissions(alias)) {
            if (getContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return PermissionState.DENIED;
            }
        }
        return PermissionState.GRANTED;
    }

    protected void requestPermissionForAlias(String alias, PluginCall call, String callbackName) {
        launch(new ActivityResultContracts.RequestMultiplePermissions(), aliasPermissions(alias),
                callbackName, call, null);
    }

    protected void startActivityForResult(PluginCall call, Intent intent, String callbackName) {
        launch(new ActivityResultContracts.StartActivityForResult(), intent, callbackName, call,
                ActivityResult.class);
    }

    private <I, O> void launch(ActivityResultContract<I, O> contract, I input, String callbackName,
                               PluginCall call, Class<O> resultType) {
        String key = "plugin_" + launches.incrementAndGet();
        ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        launcher[0] = ((ComponentActivity) getActivity()).getActivityResultRegistry().register(key, contract, output -> {
            launcher[0].unregister();
            if (resultType == null) {
                invoke(callbackName, new Class<?>[]{PluginCall.class}, call);
            } else {
                invoke(callbackName, new Class<?>[]{PluginCall.class, resultType}, call, output);
            }
        });
        ((ActivityResultLauncher<I>) launcher[0]).launch(input);
    }

    private void invoke(String name, Class<?>[] types, Object... args) {
        try {
            Method method = getClass().getDeclaredMethod(name, types);
            method.setAccessible(true);
            method.invoke(this, args);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no callback " + name, e);
        }
    }
}
