package com.gallarix.dataprotection;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.gallarix.log.Log2;
import com.gallarix.log.LogTag;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Manage data protection for an application.
 */
public class DataProtectionManager {

    /**
     * Volatile, so a toggle made on any thread is seen by the next protectActivity. A flag is read
     * only when an activity is protected, so listeners and FLAG_SECURE already applied stay in
     * place.
     */
    private volatile boolean clipboardProtectionEnabled;
    private volatile boolean screenCaptureProtectionEnabled;
    /**
     * Keeps a second layout listener off the same activity. Entries stay until unprotectActivity
     * removes them.
     */
    private final Set<Activity> observedActivities = new HashSet<>();
    /**
     * Layout listener added to each observed activity, so unprotectActivity can remove it.
     */
    private final Map<Activity, ClipboardLayoutListener> activityListeners = new HashMap<>();

    private final Context context;
    /**
     * Held as providers because each of these types injects this manager. Fetching them lazily,
     * after construction, avoids a construction cycle.
     */
    private final Provider<ActivityProtectionCallbacks> activityLifecycleCallbacksProvider;
    private final Provider<ClipboardLayoutListener> onGlobalLayoutListenerProvider;
    private final Provider<ClipboardActionModeCallback> actionModeCallbackProvider;

    @Inject
    public DataProtectionManager(final Context context,
                          final Provider<ActivityProtectionCallbacks> activityLifecycleCallbacksProvider,
                          final Provider<ClipboardLayoutListener> onGlobalLayoutListenerProvider,
                          final Provider<ClipboardActionModeCallback> actionModeCallbackProvider) {
        this.context = context;
        this.activityLifecycleCallbacksProvider = activityLifecycleCallbacksProvider;
        this.onGlobalLayoutListenerProvider = onGlobalLayoutListenerProvider;
        this.actionModeCallbackProvider = actionModeCallbackProvider;
    }

    /**
     * Adds one layout listener per activity. It walks the tree again on every layout pass, so text
     * views added later are also covered.
     */
    private void observeActivity(final Activity activity) {
        if (observedActivities.contains(activity)) {
            Log2.info(LogTag.SDK, "Activity " + activity.getClass().getSimpleName() + " already being observed");
        } else {
            observedActivities.add(activity);
            Log2.info(LogTag.SDK, "Protecting clipboard for activity: " + activity.getClass().getSimpleName());

            final ClipboardLayoutListener listener = onGlobalLayoutListenerProvider.get();
            // The decor view is the window root, so the whole activity hierarchy is walked.
            final View rootView = activity.getWindow().getDecorView();

            listener.setRootView(rootView);
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
            activityListeners.put(activity, listener);
        }
    }

    /**
     * Clipboard and screen protection are independent; either, both or neither may apply.
     */
    void protectActivity(final Activity activity) {
        if (isClipboardProtectionEnabled()) {
            observeActivity(activity);
        }
        if(isScreenCaptureProtectionEnabled()) {
            protectScreen(activity);
        }
    }

    public void protectApplication() {
        // Lifecycle callbacks can only be registered on an Application. Any other context returns
        // here with nothing protected.
        if (!(context instanceof Application)) {
            return;
        }

        final Application application = (Application) context;

        Log2.info(LogTag.SDK, "Protecting data for application: " + application.getClass().getSimpleName());

        final Application.ActivityLifecycleCallbacks lifecycleCallbacks = activityLifecycleCallbacksProvider.get();
        // Unregistering first keeps a repeated call from registering the same callbacks object
        // twice.
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Dropping the entry lets a later protectActivity observe the same activity again.
     */
    void unprotectActivity(final Activity activity) {
        if (isClipboardProtectionEnabled()) {
            Log2.info(LogTag.SDK, "Un-protecting clipboard for activity: " + activity.getClass().getSimpleName());
        }
        observedActivities.remove(activity);
        final ClipboardLayoutListener listener = activityListeners.remove(activity);
        if (listener != null) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }
    }

    /**
     * Recursively walks through an Android view's tree and attempts to set a custom
     * {@link ActionMode.Callback} to any view it encounters which is a text view and
     * its {@link ActionMode.Callback} is not already a {@link ClipboardActionModeCallback}.
     *
     * @param view the root Android view to set. The protection sequence starts from this view.
     */
    private void protectViewTree(View view) {

        // TextView is not a ViewGroup, so the branches never overlap. Containers are only
        // descended into, and EditText is caught as a TextView.
        if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) view;
            for (int i=0; i < viewGroup.getChildCount(); i++) {
                final View child = viewGroup.getChildAt(i);
                if (child != null) {
                    protectViewTree(child);
                }
            }
        } else if (view instanceof TextView) {
            installSelectionCallback((TextView) view);
        }
    }

    private void protectScreen(final Activity activity) {
        Log2.info(LogTag.SDK, "Protecting screen for activity: " + activity.getClass().getSimpleName());
        // FLAG_SECURE blocks screenshots and keeps the window content off non-secure displays.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    void protectClipboard(View rootView) {
        protectViewTree(rootView);
    }

    /**
     * Installs a custom {@link ActionMode.Callback} to a {@link TextView} which applies the data protection.
     * The original {@link ActionMode.Callback} is attached internally within {@link ClipboardActionModeCallback}.
     *
     * @param textView target {@link TextView} which will get the custom {@link ActionMode.Callback}
     */
    private void installSelectionCallback(TextView textView) {
        android.view.ActionMode.Callback callback = textView.getCustomSelectionActionModeCallback();

        // if an existing callback is set on the target text view, and it is an instance of
        // ClipboardActionModeCallback, then it is already protected, so just return
        if ((callback instanceof ClipboardActionModeCallback) == false) {
            // here, the one set either is null or not yet protected, but the case of null
            // will be handled further into it in ClipboardActionModeCallback
            ClipboardActionModeCallback customCallback = actionModeCallbackProvider.get();
            if (callback != null) {
                // add to this the existing callback if there is one
                customCallback.setWrappedCallback(callback);
            }

            // Each text view gets its own callback from the provider, because one callback stores
            // only one wrapped callback.
            textView.setCustomSelectionActionModeCallback(customCallback);
        }
    }

    /**
     * Change screen capture protection state
     * @param enabled if true, screen capture protection will be enabled. If false - disabled.
     */
    public void setScreenCaptureProtectionEnabled(boolean enabled) {
        Log2.info(LogTag.SDK, "Screen capture protection enabled: " + enabled);

        screenCaptureProtectionEnabled = enabled;
    }

    /**
     * Get current screen capture protection state
     * @return true if screen capture protection is enabled, false otherwise
     */
    private boolean isScreenCaptureProtectionEnabled() {
        return screenCaptureProtectionEnabled;
    }

    /**
     * Removes copy, cut, share and text assist items from a text view context menu
     * @return true if any item was removed
     */
    boolean stripClipboardMenuItems(final Menu menu) {
        // Each item is looked up before removal, so the result reports only real removals. For
        // example, a menu with copy and cut but no share returns true.
        boolean changed = false;

        Log2.info(LogTag.SDK, "Protecting context menu");

        if (menu.findItem(android.R.id.copy) != null) {
            Log2.info(LogTag.SDK, "Removing copy from text view context menu");
            menu.removeItem(android.R.id.copy);
            changed = true;
        }
        if (menu.findItem(android.R.id.cut) != null) {
            Log2.info(LogTag.SDK, "Removing cut from text view context menu");
            menu.removeItem(android.R.id.cut);
            changed = true;
        }
        // shareText is defined only from API 23 (M) and textAssist only from API 26 (O), hence the
        // version checks.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            menu.findItem(android.R.id.shareText) != null) {
            Log2.info(LogTag.SDK, "Removing share text from text view context menu");
            menu.removeItem(android.R.id.shareText);
            changed = true;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                menu.findItem(android.R.id.textAssist) != null) {
            Log2.info(LogTag.SDK, "Removing text assist from text view context menu");
            menu.removeItem(android.R.id.textAssist);
            changed = true;
        }

        return changed;
    }

    /**
     * Walks the dialog tree once, right away, without checking the clipboard flag. No layout
     * listener is added, so only views present now get the callback.
     */
    public void protectDialog( final Dialog dialog ) {
        Log2.info(LogTag.SDK, "Protecting clipboard in dialog");

        protectClipboard(dialog.getWindow().getDecorView());
    }

    public void setClipboardProtectionEnabled(boolean enabled) {
        Log2.info(LogTag.SDK, "Clipboard protection enabled: " + enabled);

        this.clipboardProtectionEnabled = enabled;
    }

    public boolean isClipboardProtectionEnabled() {
        return clipboardProtectionEnabled;
    }
}
