/*
 * Dependency-injection factory for RootDetector that holds one Provider for each constructor
 * dependency. get() pulls a value from each provider and builds a new RootDetector through
 * newInstance. create wraps the providers, and newInstance calls the constructor directly.
 */
package com.gallarix.rootdetection;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.events.DeviceEventSource;
import com.gallarix.preferences.ConfigPersistenceManager;

import javax.inject.Provider;

public final class RootDetectorFactory implements Factory<RootDetector> {
  private final Provider<ConfigPersistenceManager> persistenceProvider;

  private final Provider<DeviceEventSource> localServerServiceProvider;

  private final Provider<RootDetectionManager> rootDetectionManagerProvider;

  public RootDetectorFactory(
      Provider<ConfigPersistenceManager> persistenceProvider,
      Provider<DeviceEventSource> localServerServiceProvider,
      Provider<RootDetectionManager> rootDetectionManagerProvider) {

    this.persistenceProvider = persistenceProvider;
    this.localServerServiceProvider = localServerServiceProvider;
    this.rootDetectionManagerProvider = rootDetectionManagerProvider;
  }

  @Override
  public RootDetector get() {
    // Each call asks the three providers again and returns a new instance; this factory caches
    // nothing.
    return newInstance(
        persistenceProvider.get(), localServerServiceProvider.get(), rootDetectionManagerProvider.get());
  }

  public static RootDetectorFactory create(
      Provider<ConfigPersistenceManager> persistenceProvider,
      Provider<DeviceEventSource> localServerServiceProvider,
      Provider<RootDetectionManager> rootDetectionManagerProvider) {

    return new RootDetectorFactory(persistenceProvider, localServerServiceProvider, rootDetectionManagerProvider);
  }

  public static RootDetector newInstance(
      ConfigPersistenceManager persistence, DeviceEventSource localServerService, RootDetectionManager rootDetectionManager) {

    // Builds the detector from ready instances without going through the providers.
    return new RootDetector(persistence, localServerService, rootDetectionManager);
  }
}
