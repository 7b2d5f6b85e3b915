/*
 * Builds ThreatRepository objects for the injection framework from four providers. get resolves
 * every provider on each call and hands the results to newInstance, which calls the constructor. A
 * new repository is created per get unless the binding caches it.
 */
package com.gallarix.threats2;

import android.content.pm.PackageManager;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.root.SecurityChecker;

import javax.inject.Provider;

public final class ThreatRepositoryFactory implements Factory<ThreatRepository> {
  private final Provider<ConfigPersistenceManager> persistenceManagerProvider;

  private final Provider<SecurityChecker> utilsProvider;

  private final Provider<com.gallarix.root.ThreatRepository> threatUtilsProvider;

  private final Provider<PackageManager> packageManagerProvider;

  public ThreatRepositoryFactory(Provider<ConfigPersistenceManager> persistenceManagerProvider,
      Provider<SecurityChecker> utilsProvider,
      Provider<com.gallarix.root.ThreatRepository> threatUtilsProvider,
      Provider<PackageManager> packageManagerProvider) {
    this.persistenceManagerProvider = persistenceManagerProvider;
    this.utilsProvider = utilsProvider;
    this.threatUtilsProvider = threatUtilsProvider;
    this.packageManagerProvider = packageManagerProvider;
  }

  @Override
  public ThreatRepository get() {
    // Provider order must follow newInstance: persistence manager, security checker, threat store,
    // then PackageManager.
    return newInstance(persistenceManagerProvider.get(), utilsProvider.get(), threatUtilsProvider.get(), packageManagerProvider.get());
  }

  public static ThreatRepositoryFactory create(
      Provider<ConfigPersistenceManager> persistenceManagerProvider,
      Provider<SecurityChecker> utilsProvider,
      Provider<com.gallarix.root.ThreatRepository> threatUtilsProvider,
      Provider<PackageManager> packageManagerProvider) {
    return new ThreatRepositoryFactory(persistenceManagerProvider, utilsProvider, threatUtilsProvider, packageManagerProvider);
  }

  /**
   * The SecurityChecker arrives as propertyUtils, the name the repository uses for it.
   */
  public static ThreatRepository newInstance(ConfigPersistenceManager persistenceManager,
      SecurityChecker propertyUtils,
      com.gallarix.root.ThreatRepository threatUtils, PackageManager packageManager) {
    return new ThreatRepository(persistenceManager, propertyUtils, threatUtils, packageManager);
  }
}
