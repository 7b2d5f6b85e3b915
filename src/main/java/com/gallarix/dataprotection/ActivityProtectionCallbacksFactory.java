package com.gallarix.dataprotection;

import com.gallarix.dagger.internal.Factory;

import javax.inject.Provider;

public final class ActivityProtectionCallbacksFactory
    implements Factory<ActivityProtectionCallbacks> {
  private final Provider<DataProtectionManager> dataProtectionManagerProvider;

  public ActivityProtectionCallbacksFactory(
      Provider<DataProtectionManager> dataProtectionManagerProvider) {
    this.dataProtectionManagerProvider = dataProtectionManagerProvider;
  }

  @Override
  public ActivityProtectionCallbacks get() {
    // The provider is queried on every get(), so whether the callbacks share one manager depends
    // only on how that provider is bound.
    return newInstance(dataProtectionManagerProvider.get());
  }

  public static ActivityProtectionCallbacksFactory create(
      Provider<DataProtectionManager> dataProtectionManagerProvider) {
    return new ActivityProtectionCallbacksFactory(dataProtectionManagerProvider);
  }

  /** Proxies {@link ActivityProtectionCallbacks#ActivityProtectionCallbacks}. */
  public static ActivityProtectionCallbacks newInstance(
      DataProtectionManager dataProtectionManager) {
    return new ActivityProtectionCallbacks(dataProtectionManager);
  }
}
