/*
 * Builds DevicePropertiesInfo instances for injection from two providers. get() resolves both
 * providers on each call, persistence manager first, and returns a new collector, so one collector
 * is shared between callers only if the caller keeps it. create only captures the providers, and
 * newInstance serves callers that already hold both dependencies.
 */
package com.gallarix.deviceinfo;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.rootdetection.RootDetectionManager;

import javax.inject.Provider;

public final class DevicePropertiesInfoFactory implements Factory<DevicePropertiesInfo> {
  private final Provider<ConfigPersistenceManager> persistenceManagerProvider;

  private final Provider<RootDetectionManager> rootDetectionManagerProvider;

  public DevicePropertiesInfoFactory(Provider<ConfigPersistenceManager> persistenceManagerProvider,
      Provider<RootDetectionManager> rootDetectionManagerProvider) {
    this.persistenceManagerProvider = persistenceManagerProvider;
    this.rootDetectionManagerProvider = rootDetectionManagerProvider;
  }

  @Override
  public DevicePropertiesInfo get() {
    // Argument order must match the DevicePropertiesInfo constructor: persistence manager first,
    // then root detection.
    return newInstance(persistenceManagerProvider.get(), rootDetectionManagerProvider.get());
  }

  public static DevicePropertiesInfoFactory create(Provider<ConfigPersistenceManager> persistenceManagerProvider,
      Provider<RootDetectionManager> rootDetectionManagerProvider) {
    return new DevicePropertiesInfoFactory(persistenceManagerProvider, rootDetectionManagerProvider);
  }

  public static DevicePropertiesInfo newInstance(ConfigPersistenceManager persistenceManager,
      RootDetectionManager rootDetectionManager) {
    return new DevicePropertiesInfo(persistenceManager, rootDetectionManager);
  }
}
