/*
 * Supplies IMitmUtils from CoreModule.provideMitmUtils, which loads a detection class from the dex
 * library, caches it in the module, and otherwise falls back to MitmUtilsMock. get() resolves the
 * DexLoader, NetworkUtils and ConnectivityManager Providers every time, then passes them to the
 * static provideMitmUtils.
 */
package com.gallarix.di2;

import android.net.ConnectivityManager;

import com.gallarix.core.common.utils.IMitmUtils;
import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.dagger.internal.Factory;
import com.gallarix.dagger.internal.Preconditions;
import com.gallarix.dexloader.DexLoader;

import javax.inject.Provider;

public final class MitmUtilsFactory implements Factory<IMitmUtils> {
  private final CoreModule module;

  private final Provider<DexLoader> dexLoaderProvider;

  private final Provider<NetworkUtils> networkUtilsProvider;

  private final Provider<ConnectivityManager> connectivityManagerProvider;

  public MitmUtilsFactory(CoreModule module, Provider<DexLoader> dexLoaderProvider,
      Provider<NetworkUtils> networkUtilsProvider,
      Provider<ConnectivityManager> connectivityManagerProvider) {
    this.module = module;
    this.dexLoaderProvider = dexLoaderProvider;
    this.networkUtilsProvider = networkUtilsProvider;
    this.connectivityManagerProvider = connectivityManagerProvider;
  }

  @Override
  public IMitmUtils get() {
    // All three Providers are resolved before the module checks its cache, so even a cached result
    // costs these lookups.
    return provideMitmUtils(module, dexLoaderProvider.get(), networkUtilsProvider.get(), connectivityManagerProvider.get());
  }

  public static MitmUtilsFactory create(CoreModule module, Provider<DexLoader> dexLoaderProvider,
      Provider<NetworkUtils> networkUtilsProvider,
      Provider<ConnectivityManager> connectivityManagerProvider) {
    return new MitmUtilsFactory(module, dexLoaderProvider, networkUtilsProvider, connectivityManagerProvider);
  }

  public static IMitmUtils provideMitmUtils(CoreModule instance, DexLoader dexLoader, NetworkUtils networkUtils, ConnectivityManager connectivityManager) {
    // Because provideMitmUtils is synchronized on the module, concurrent get() calls through one
    // module instance are serialized inside this call.
    return Preconditions.checkNotNull(instance.provideMitmUtils(dexLoader, networkUtils, connectivityManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
