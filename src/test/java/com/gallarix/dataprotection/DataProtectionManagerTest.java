package com.gallarix.dataprotection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.gallarix.dagger.internal.DelegateFactory;
import com.gallarix.dagger.internal.DoubleCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DataProtectionManagerTest {

    /** Wired as SdkComponentImpl wires it. */
    private DataProtectionManager newManager() {
        DelegateFactory<DataProtectionManager> manager = new DelegateFactory<>();
        DelegateFactory.setDelegate(manager, DoubleCheck.provider(DataProtectionManagerFactory.create(
                RuntimeEnvironment::getApplication,
                DoubleCheck.provider(ActivityProtectionCallbacksFactory.create(manager)),
                ClipboardLayoutListenerFactory.create(manager),
                ClipboardActionModeCallbackFactory.create(manager))));
        DataProtectionManager m = manager.get();
        m.protectApplication();
        return m;
    }

    @Test
    public void screenCaptureProtectionSetsFlagSecureOnStartedActivity() {
        newManager().setScreenCaptureProtectionEnabled(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }

    @Test
    public void clipboardProtectionCoversTextViewsOfActivityOnLayout() {
        newManager().setClipboardProtectionEnabled(true);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        TextView text = new TextView(controller.get());
        controller.get().setContentView(text);
        controller.start().resume().visible();
        ShadowLooper.idleMainLooper();
        assertTrue(text.getCustomSelectionActionModeCallback() instanceof ClipboardActionModeCallback);
        int flags = controller.get().getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void dialogEditTextLosesCopyCutAndShareButKeepsOthers() {
        DataProtectionManager manager = newManager();
        Dialog dialog = new Dialog(RuntimeEnvironment.getApplication());
        EditText edit = new EditText(dialog.getContext());
        dialog.setContentView(edit);
        manager.protectDialog(dialog);

        ClipboardActionModeCallback callback = (ClipboardActionModeCallback) edit.getCustomSelectionActionModeCallback();
        Menu menu = new PopupMenu(dialog.getContext(), edit).getMenu();
        menu.add(0, android.R.id.copy, 0, "copy");
        menu.add(0, android.R.id.cut, 0, "cut");
        menu.add(0, android.R.id.shareText, 0, "share");
        menu.add(0, android.R.id.selectAll, 0, "select all");
        assertTrue(callback.onPrepareActionMode(null, menu));
        assertNull(menu.findItem(android.R.id.copy));
        assertNull(menu.findItem(android.R.id.cut));
        assertNull(menu.findItem(android.R.id.shareText));
        assertEquals(1, menu.size());
        assertFalse(callback.onPrepareActionMode(null, menu));
    }

    @Test
    public void copyAddedByTheAppsOwnCallbackIsStrippedToo() {
        DataProtectionManager manager = newManager();
        Dialog dialog = new Dialog(RuntimeEnvironment.getApplication());
        EditText edit = new EditText(dialog.getContext());
        edit.setCustomSelectionActionModeCallback(new android.view.ActionMode.Callback() {
            public boolean onCreateActionMode(android.view.ActionMode m, Menu menu) { return true; }
            public boolean onPrepareActionMode(android.view.ActionMode m, Menu menu) {
                menu.add(0, android.R.id.copy, 0, "copy");
                return true;
            }
            public boolean onActionItemClicked(android.view.ActionMode m, android.view.MenuItem i) { return false; }
            public void onDestroyActionMode(android.view.ActionMode m) { }
        });
        dialog.setContentView(edit);
        manager.protectDialog(dialog);

        Menu menu = new PopupMenu(dialog.getContext(), edit).getMenu();
        assertTrue(edit.getCustomSelectionActionModeCallback().onPrepareActionMode(null, menu));
        assertNull(menu.findItem(android.R.id.copy));
    }
}
