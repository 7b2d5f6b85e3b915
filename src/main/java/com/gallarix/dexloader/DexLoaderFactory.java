package com.gallarix.dexloader;

import android.content.Context;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.root.SecurityChecker;

import javax.inject.Provider;

/**
 * Dependency-injection factory for DexLoader. Every get() builds a new loader with its own lock
 * and loaded flag, so that state is not shared between instances.
 */
public final class DexLoaderFactory implements Factory<DexLoader> {
  private final Provider<Context> contextProvider;

  private final Provider<ConfigPersistenceManager> persistenceManagerProvider;

  private final Provider<SecurityChecker> utilsProvider;

  private final Provider<DexKeyRetriever> dexKeyRetrieverProvider;

  /**
   * Providers are kept unresolved until get().
   */
  public DexLoaderFactory(Provider<Context> contextProvider,
                          Provider<ConfigPersistenceManager> persistenceManagerProvider,
                          Provider<SecurityChecker> utilsProvider,
                          Provider<DexKeyRetriever> dexKeyRetrieverProvider) {
    this.contextProvider = contextProvider;
    this.persistenceManagerProvider = persistenceManagerProvider;
    this.utilsProvider = utilsProvider;
    this.dexKeyRetrieverProvider = dexKeyRetrieverProvider;
  }

  @Override
  public DexLoader get() {
    // Argument order follows the DexLoader constructor: context, persistence, security checker,
    // key retriever.
    return newInstance(contextProvider.get(), persistenceManagerProvider.get(), utilsProvider.get(), dexKeyRetrieverProvider.get());
  }

  public static DexLoaderFactory create(Provider<Context> contextProvider,
                                        Provider<ConfigPersistenceManager> persistenceManagerProvider,
                                        Provider<SecurityChecker> utilsProvider,
                                        Provider<DexKeyRetriever> dexKeyRetrieverProvider) {
    return new DexLoaderFactory(contextProvider, persistenceManagerProvider, utilsProvider, dexKeyRetrieverProvider);
  }

  /**
   * Direct construction path used by get().
   */
  public static DexLoader newInstance(Context context, ConfigPersistenceManager persistenceManager, SecurityChecker utils, DexKeyRetriever dexKeyRetriever) {
    return new DexLoader(context, persistenceManager, utils, dexKeyRetriever);
  }
}
