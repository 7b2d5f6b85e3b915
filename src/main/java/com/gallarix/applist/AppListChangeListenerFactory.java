package com.gallarix.applist;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.sdk.callbacks.AppProtectBroadcastDispatcher;

import javax.inject.Provider;

/**
 * Dependency-injection factory that builds a new AppListChangeListener around the dispatcher
 * supplied on each get().
 */
public final class AppListChangeListenerFactory implements Factory<AppListChangeListener> {
  private final Provider<AppProtectBroadcastDispatcher> broadcastDispatcherProvider;

  public AppListChangeListenerFactory(Provider<AppProtectBroadcastDispatcher> appProtectBroadcastDispatcherProvider) {
    this.broadcastDispatcherProvider = appProtectBroadcastDispatcherProvider;
  }

  @Override
  public AppListChangeListener get() {
    return newInstance(broadcastDispatcherProvider.get());
  }

  public static AppListChangeListenerFactory create(Provider<AppProtectBroadcastDispatcher> appProtectBroadcastDispatcherProvider) {
    return new AppListChangeListenerFactory(appProtectBroadcastDispatcherProvider);
  }

  /**
   * Direct construction path used by get().
   */
  public static AppListChangeListener newInstance(AppProtectBroadcastDispatcher appProtectBroadcastDispatcher) {
    return new AppListChangeListener(appProtectBroadcastDispatcher);
  }
}
