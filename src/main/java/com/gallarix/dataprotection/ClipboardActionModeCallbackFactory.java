/*
 * Builds ClipboardActionModeCallback objects, giving each one a DataProtectionManager taken from a
 * Provider. get() and the static newInstance both end in the constructor; create is a static
 * alternative to the constructor.
 */
package com.gallarix.dataprotection;

import com.gallarix.dagger.internal.Factory;

import javax.inject.Provider;

public final class ClipboardActionModeCallbackFactory implements Factory<ClipboardActionModeCallback> {
  private final Provider<DataProtectionManager> dataProtectionManagerProvider;

  public ClipboardActionModeCallbackFactory(
      Provider<DataProtectionManager> dataProtectionManagerProvider) {
    this.dataProtectionManagerProvider = dataProtectionManagerProvider;
  }

  @Override
  public ClipboardActionModeCallback get() {
    // Each call yields a new wrapper, because the constructor always runs. This matters because
    // DataProtectionManager sets a different wrapped callback on each instance.
    return newInstance(dataProtectionManagerProvider.get());
  }

  public static ClipboardActionModeCallbackFactory create(
      Provider<DataProtectionManager> dataProtectionManagerProvider) {
    return new ClipboardActionModeCallbackFactory(dataProtectionManagerProvider);
  }

  /** Proxies {@link ClipboardActionModeCallback#ClipboardActionModeCallback}. */
  public static ClipboardActionModeCallback newInstance(
      DataProtectionManager dataProtectionManager) {
    return new ClipboardActionModeCallback(dataProtectionManager);
  }
}
