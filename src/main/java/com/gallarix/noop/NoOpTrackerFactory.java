/*
 * Factory for NoOpNetworkListener. instance() returns one shared factory created on first use
 * through the holder class, and get() returns a new listener on each call.
 */
package com.gallarix.noop;

import com.gallarix.dagger.internal.Factory;

public final class NoOpTrackerFactory implements Factory<NoOpNetworkListener> {
  @Override
  public NoOpNetworkListener get() {
    return createNoOpTracker();
  }

  public static NoOpTrackerFactory instance() {
    return InstanceHolder.INSTANCE;
  }

  public static NoOpNetworkListener createNoOpTracker() {
    return new NoOpNetworkListener();
  }

  private static final class InstanceHolder {
    private static final NoOpTrackerFactory INSTANCE = new NoOpTrackerFactory();
  }
}
