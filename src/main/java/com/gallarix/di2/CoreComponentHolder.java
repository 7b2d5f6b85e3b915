/*
 * Keeps the one AppComponent in a static field. setCoreComponent has to run before
 * getCoreComponent, whose result goes through Preconditions2.requireNonNull.
 */
package com.gallarix.di2;

import com.gallarix.di3.AppComponent;
import com.gallarix.root.Preconditions2;

public class CoreComponentHolder {
    private static AppComponent coreComponent;

    public static void setCoreComponent(AppComponent coreComponent) {
        // Only the stored field is checked, so storing null leaves the slot open and a later call
        // can still set it. After a non-null component is stored, every further call throws.
        if (CoreComponentHolder.coreComponent != null) {
            throw new RuntimeException("CoreComponent should be created only once");
        }

        CoreComponentHolder.coreComponent = coreComponent;
    }


    public static AppComponent getCoreComponent() {
        return Preconditions2.requireNonNull(coreComponent, "coreComponent");
    }
}
