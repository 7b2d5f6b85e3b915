/*
 * Supplies ManualWorkerFactory objects to the injection framework. Each get resolves the Context
 * provider and builds a new factory with it.
 */
package com.gallarix.work;

import android.content.Context;

import com.gallarix.dagger.internal.Factory;

import javax.inject.Provider;

public final class ManualWorkerFactoryFactory implements Factory<ManualWorkerFactory> {
  private final Provider<Context> contextProvider;

  public ManualWorkerFactoryFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ManualWorkerFactory get() {
    // The Context is resolved on every call, not once when this factory is constructed.
    return newInstance(contextProvider.get());
  }

  public static ManualWorkerFactoryFactory create(Provider<Context> contextProvider) {
    return new ManualWorkerFactoryFactory(contextProvider);
  }

  public static ManualWorkerFactory newInstance(Context context) {
    return new ManualWorkerFactory(context);
  }
}
