/*
 * Supplies IRootDetection from CoreModule.provideRootDetection, which loads a detection class
 * reflectively from the dex library and caches it in the module. get() resolves the Context,
 * DexLoader, ConfigPersistenceManager and CommonUtils Providers on each call. The static
 * provideRootDetection forwards them together with the module.
 */
package com.gallarix.di2;

import android.content.Context;

import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.common.utils.IRootDetection;
import com.gallarix.dagger.internal.Factory;
import com.gallarix.dexloader.DexLoader;
import com.gallarix.preferences.ConfigPersistenceManager;

import javax.inject.Provider;

public final class RootDetectionFactory implements Factory<IRootDetection> {
  private final CoreModule module;

  private final Provider<Context> contextProvider;

  private final Provider<DexLoader> dexLoaderProvider;

  private final Provider<ConfigPersistenceManager> persistenceManagerProvider;

  private final Provider<CommonUtils> commonUtilsProvider;

  public RootDetectionFactory(CoreModule module, Provider<Context> contextProvider,
      Provider<DexLoader> dexLoaderProvider,
      Provider<ConfigPersistenceManager> persistenceManagerProvider,
      Provider<CommonUtils> commonUtilsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.dexLoaderProvider = dexLoaderProvider;
    this.persistenceManagerProvider = persistenceManagerProvider;
    this.commonUtilsProvider = commonUtilsProvider;
  }

  @Override
  public IRootDetection get() {
    // Every Provider is resolved on each call, even when the module will return its cached
    // instance.
    return provideRootDetection(module, contextProvider.get(), dexLoaderProvider.get(), persistenceManagerProvider.get(), commonUtilsProvider.get());
  }

  public static RootDetectionFactory create(CoreModule module, Provider<Context> contextProvider,
      Provider<DexLoader> dexLoaderProvider,
      Provider<ConfigPersistenceManager> persistenceManagerProvider,
      Provider<CommonUtils> commonUtilsProvider) {
    return new RootDetectionFactory(module, contextProvider, dexLoaderProvider, persistenceManagerProvider, commonUtilsProvider);
  }

  public static IRootDetection provideRootDetection(CoreModule instance, Context context, DexLoader dexLoader, ConfigPersistenceManager persistenceManager, CommonUtils commonUtils) {
    // Unlike the other factories here, there is no Preconditions.checkNotNull. The module returns
    // null when the dex is not ready or loading throws, and that null is passed on to whoever
    // injects IRootDetection.
    return instance.provideRootDetection(context, dexLoader, persistenceManager, commonUtils);
  }
}
