/*
 * Builds CommonUtils on demand. Each get call resolves a Context from the stored provider and
 * passes it to newInstance, so every call returns a new instance. create only wraps the provider
 * and does not resolve it.
 */
package com.gallarix.core.common.utils;

import android.content.Context;

import com.gallarix.dagger.internal.Factory;

import javax.inject.Provider;

public final class CommonUtils_Factory implements Factory<CommonUtils> {
  private final Provider<Context> contextProvider;

  public CommonUtils_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CommonUtils get() {
    return newInstance(contextProvider.get());
  }

  public static CommonUtils_Factory create(Provider<Context> contextProvider) {
    return new CommonUtils_Factory(contextProvider);
  }

  public static CommonUtils newInstance(Context context) {
    return new CommonUtils(context);
  }
}
