/*
 * Builds a new PackageInspector on each get() from whatever PackageManager the provider returns at
 * that call. create wraps a provider, and newInstance skips the provider for callers that already
 * hold a PackageManager.
 */
package com.gallarix.root;

import android.content.pm.PackageManager;

import com.gallarix.dagger.internal.Factory;

import javax.inject.Provider;

public final class PackageInspectorFactory implements Factory<PackageInspector> {

    private final Provider<PackageManager> packageManagerProvider;

    public PackageInspectorFactory(Provider<PackageManager> packageManagerProvider) {
        this.packageManagerProvider = packageManagerProvider;
    }

    @Override
    public PackageInspector get() {
        // No caching: two get() calls give two inspectors.
        return newInstance(packageManagerProvider.get());
    }

    public static PackageInspectorFactory create(Provider<PackageManager> packageManagerProvider) {
        return new PackageInspectorFactory(packageManagerProvider);
    }

    public static PackageInspector newInstance(PackageManager packageManager) {
        return new PackageInspector(packageManager);
    }
}
