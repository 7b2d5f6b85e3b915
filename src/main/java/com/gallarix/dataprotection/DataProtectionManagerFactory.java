/*
 * Builds DataProtectionManager objects from four providers. Only the Context is resolved when
 * get() runs. The three object providers are handed to the manager unchanged, which calls them
 * later: once per newly observed activity, once per text view it protects, and on
 * protectApplication. create mirrors the public constructor.
 */
package com.gallarix.dataprotection;

import android.content.Context;

import com.gallarix.dagger.internal.Factory;

import javax.inject.Provider;

public final class DataProtectionManagerFactory implements Factory<DataProtectionManager> {
  /**
   * Unlike the other three fields, this provider is only used to take a Context value when get()
   * runs.
   */
  private final Provider<Context> contextProvider;
  private final Provider<ActivityProtectionCallbacks> activityLifecycleCallbacksProvider;
  private final Provider<ClipboardLayoutListener> onGlobalLayoutListenerProvider;
  private final Provider<ClipboardActionModeCallback> actionModeCallbackProvider;

  public DataProtectionManagerFactory(
      Provider<Context> contextProvider,
      Provider<ActivityProtectionCallbacks> activityLifecycleCallbacksProvider,
      Provider<ClipboardLayoutListener> onGlobalLayoutListenerProvider,
      Provider<ClipboardActionModeCallback> actionModeCallbackProvider) {
    this.contextProvider = contextProvider;
    this.activityLifecycleCallbacksProvider = activityLifecycleCallbacksProvider;
    this.onGlobalLayoutListenerProvider = onGlobalLayoutListenerProvider;
    this.actionModeCallbackProvider = actionModeCallbackProvider;
  }

  @Override
  public DataProtectionManager get() {
    // Passing providers rather than built objects means no callbacks or listeners exist yet when
    // the manager is built. Those classes are themselves built from a DataProtectionManager
    // provider.
    return newInstance(
        contextProvider.get(),
        activityLifecycleCallbacksProvider,
        onGlobalLayoutListenerProvider,
        actionModeCallbackProvider);
  }

  public static DataProtectionManagerFactory create(
      Provider<Context> contextProvider,
      Provider<ActivityProtectionCallbacks> activityLifecycleCallbacksProvider,
      Provider<ClipboardLayoutListener> onGlobalLayoutListenerProvider,
      Provider<ClipboardActionModeCallback> actionModeCallbackProvider) {
    return new DataProtectionManagerFactory(
        contextProvider,
        activityLifecycleCallbacksProvider,
        onGlobalLayoutListenerProvider,
        actionModeCallbackProvider);
  }

  /** Proxies {@link DataProtectionManager#DataProtectionManager}. */
  public static DataProtectionManager newInstance(
      Context context,
      Provider<ActivityProtectionCallbacks> activityLifecycleCallbacksProvider,
      Provider<ClipboardLayoutListener> onGlobalLayoutListenerProvider,
      Provider<ClipboardActionModeCallback> actionModeCallbackProvider) {
    // The Context given here decides whether protectApplication does anything: it returns early
    // unless the Context is an Application.
    return new DataProtectionManager(
        context,
        activityLifecycleCallbacksProvider,
        onGlobalLayoutListenerProvider,
        actionModeCallbackProvider);
  }
}
