/*
 * Supplies android.os.Handler through CoreModule.provideHandler, which builds a new main-looper
 * Handler on each call. The factory needs nothing but the module, and the static provideHandler
 * does the delegation and the null check.
 */
package com.gallarix.di2;

import android.os.Handler;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.dagger.internal.Preconditions;

public final class HandlerFactory implements Factory<Handler> {
  private final CoreModule module;

  public HandlerFactory(CoreModule module) {
    this.module = module;
  }

  public static Handler provideHandler(CoreModule instance) {
    return Preconditions.checkNotNull(instance.provideHandler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Handler get() {
    return provideHandler(module);
  }

  public static HandlerFactory create(CoreModule module) {
    return new HandlerFactory(module);
  }
}
