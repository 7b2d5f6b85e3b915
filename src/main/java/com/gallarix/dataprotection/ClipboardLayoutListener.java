package com.gallarix.dataprotection;

import android.view.View;
import android.view.ViewTreeObserver;

import javax.inject.Inject;

/**
 * A layout listener, which protects a view tree from copying its textual content.
 * Additionally, it blocks share and copy options in the context menu.
 */
class ClipboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final DataProtectionManager dataProtectionManager;
    /**
     * Set after construction because the provider cannot supply it. Until it is set, layout passes
     * do nothing.
     */
    private View rootView;

    @Inject
    public ClipboardLayoutListener(final DataProtectionManager dataProtectionManager) {
        this.dataProtectionManager = dataProtectionManager;
    }

    public void setRootView(final View rootView) {
        this.rootView = rootView;
    }

    @Override
    public void onGlobalLayout() {
        // Every global layout walks the full tree. Text views that already hold a
        // ClipboardActionModeCallback are skipped, so repeat passes do not wrap them twice.
        if (rootView != null) {
            dataProtectionManager.protectClipboard(rootView);
        }
    }


}
