// Stand-in for React Native's bridge (com.facebook.react), written from the project's callers: only the members they use.
// The host (an app, a test or the example) drives the lifecycle through onHost*().
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    private final List<LifecycleEventListener> listeners = new CopyOnWriteArrayList<>();
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        listeners.add(listener);
    }

    public void removeLifecycleEventListener(LifecycleEventListener listener) {
        listeners.remove(listener);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
        for (LifecycleEventListener l : listeners) l.onHostResume();
    }

    public void onHostPause() {
        for (LifecycleEventListener l : listeners) l.onHostPause();
    }

    public void onHostDestroy() {
        for (LifecycleEventListener l : listeners) l.onHostDestroy();
        currentActivity = null;
    }
}
