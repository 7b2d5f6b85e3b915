/*
 * Supplies CacheFileManager instances for injection: get() takes a Context from the provider and
 * builds a new manager, while the static create and newInstance build the factory or a manager
 * directly.
 */
package com.gallarix.root;

import android.content.Context;

import com.gallarix.dagger.internal.Factory;

import javax.inject.Provider;

public final class CacheFileManagerFactory implements Factory<CacheFileManager> {
  private final Provider<Context> contextProvider;

  public CacheFileManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CacheFileManager get() {
    // A fresh manager and a fresh provider lookup happen on every call; nothing is cached.
    return newInstance(contextProvider.get());
  }

  public static CacheFileManagerFactory create(Provider<Context> contextProvider) {
    return new CacheFileManagerFactory(contextProvider);
  }

  public static CacheFileManager newInstance(Context appContext) {
    return new CacheFileManager(appContext);
  }
}
