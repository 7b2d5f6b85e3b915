/*
 * Supplies OddSecrets objects. Each get() call asks the provider for an OnDeviceDetection and
 * passes it to newInstance, which constructs a new OddSecrets. Every call therefore yields an
 * instance with its own empty key cache rather than one shared across callers.
 */
package com.gallarix.odd;

import com.velrino.odd.OnDeviceDetection;
import com.gallarix.dagger.internal.Factory;

import javax.inject.Provider;

public final class OddSecretsFactory implements Factory<OddSecrets> {
    private final Provider<OnDeviceDetection> onDeviceDetectionProvider;

    public OddSecretsFactory(Provider<OnDeviceDetection> onDeviceDetectionProvider) {
        this.onDeviceDetectionProvider = onDeviceDetectionProvider;
    }

    @Override
    public OddSecrets get() {
        // A fresh OnDeviceDetection is requested on every call, whatever the provider decides to
        // return.
        return newInstance(onDeviceDetectionProvider.get());
    }

    public static OddSecretsFactory create(Provider<OnDeviceDetection> onDeviceDetectionProvider) {
        return new OddSecretsFactory(onDeviceDetectionProvider);
    }

    public static OddSecrets newInstance(OnDeviceDetection onDeviceDetection) {
        return new OddSecrets(onDeviceDetection);
    }
}
