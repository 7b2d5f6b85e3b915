/*
 * Factory for NoOpTrackerUtils. instance() returns one shared factory created on first use through
 * the holder class, and get() builds a new instance on each call.
 */
package com.gallarix.noop;

import com.gallarix.dagger.internal.Factory;

public final class NoOpTrackerUtilsFactory implements Factory<NoOpTrackerUtils> {
  @Override
  public NoOpTrackerUtils get() {
    return createNoOpTrackerUtils();
  }

  public static NoOpTrackerUtilsFactory instance() {
    return InstanceHolder.INSTANCE;
  }

  public static NoOpTrackerUtils createNoOpTrackerUtils() {
    return new NoOpTrackerUtils();
  }

  private static final class InstanceHolder {
    private static final NoOpTrackerUtilsFactory INSTANCE = new NoOpTrackerUtilsFactory();
  }
}
