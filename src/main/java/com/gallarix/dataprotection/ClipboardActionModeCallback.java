/*
 * Wraps a text view's selection action mode callback so that DataProtectionManager strips the
 * clipboard items each time the menu is prepared. DataProtectionManager obtains one per
 * unprotected text view and passes any existing callback in through setWrappedCallback. It then
 * installs the wrapper on the view. Each lifecycle call forwards to the wrapped callback when
 * there is one, and otherwise falls back to a fixed default.
 */
package com.gallarix.dataprotection;

import android.view.ActionMode;
import android.view.Menu;

import javax.inject.Inject;

/**
 * Intercepts {@link ActionMode.Callback} and applies {@link DataProtectionManager}.
 * allows setting the wrapped callback, see {@link #setWrappedCallback(ActionMode.Callback)}
 */
public class ClipboardActionModeCallback implements ActionMode.Callback {

    private final DataProtectionManager dataProtectionManager;
    /**
     * Stays null when the text view had no custom callback, which is why every override checks it
     * before forwarding.
     */
    private ActionMode.Callback wrappedCallback;

    @Inject
    public ClipboardActionModeCallback(final DataProtectionManager dataProtectionManager) {
        this.dataProtectionManager = dataProtectionManager;
    }

    public void setWrappedCallback(android.view.ActionMode.Callback wrappedCallback) {
        this.wrappedCallback = wrappedCallback;
    }

    @Override
    public boolean onActionItemClicked(android.view.ActionMode mode, android.view.MenuItem item) {
        if (wrappedCallback != null) {
            return this.wrappedCallback.onActionItemClicked(mode, item);
        }
        // With nothing wrapped, no item click is treated as handled here.
        return false;
    }

    @Override
    public boolean onCreateActionMode(android.view.ActionMode mode, android.view.Menu menu) {
        if (wrappedCallback != null) {
            return this.wrappedCallback.onCreateActionMode(mode, menu);
        }
        // Returning true with nothing wrapped still lets the action mode start, so
        // onPrepareActionMode gets the chance to strip the menu.
        return true;
    }

    @Override
    public void onDestroyActionMode(android.view.ActionMode mode) {
        if (this.wrappedCallback != null) {
            this.wrappedCallback.onDestroyActionMode(mode);
        }
    }

    @Override
    public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
        boolean changed = false;
        if(this.wrappedCallback != null) {
            changed = this.wrappedCallback.onPrepareActionMode(mode, menu);
        }

        // The wrapped callback runs first, so items it adds are stripped too. The strip call sits
        // on the left of the || so it always runs; written the other way round, a true from the
        // wrapped callback would skip the stripping.
        return this.dataProtectionManager.stripClipboardMenuItems(menu) || changed;
    }
}
