/*
 * Builds ClipboardLayoutListener objects, each given a DataProtectionManager taken from a
 * Provider. get() fetches a manager and delegates to newInstance, which calls the constructor.
 */
package com.gallarix.dataprotection;

import com.gallarix.dagger.internal.Factory;

import javax.inject.Provider;

public final class ClipboardLayoutListenerFactory implements Factory<ClipboardLayoutListener> {
  private final Provider<DataProtectionManager> dataProtectionManagerProvider;

  public ClipboardLayoutListenerFactory(
      Provider<DataProtectionManager> dataProtectionManagerProvider) {
    this.dataProtectionManagerProvider = dataProtectionManagerProvider;
  }

  @Override
  public ClipboardLayoutListener get() {
    // A new listener comes back on every call, which lets DataProtectionManager give each observed
    // activity its own listener and root view.
    return newInstance(dataProtectionManagerProvider.get());
  }

  public static ClipboardLayoutListenerFactory create(
      Provider<DataProtectionManager> dataProtectionManagerProvider) {
    return new ClipboardLayoutListenerFactory(dataProtectionManagerProvider);
  }

  /** Proxies {@link ClipboardLayoutListener#ClipboardLayoutListener}. */
  public static ClipboardLayoutListener newInstance(
      DataProtectionManager dataProtectionManager) {
    return new ClipboardLayoutListener(dataProtectionManager);
  }
}
