/*
 * Factory for NoOpListener. instance() returns one shared factory, while get() builds a new
 * listener on each call.
 */
package com.gallarix.noop;

import com.gallarix.dagger.internal.Factory;

public final class NoOpListenerFactory implements Factory<NoOpListener> {
  @Override
  public NoOpListener get() {
    return createNoOpListener();
  }

  public static NoOpListenerFactory instance() {
    return InstanceHolder.INSTANCE;
  }

  public static NoOpListener createNoOpListener() {
    return new NoOpListener();
  }

  private static final class InstanceHolder {
    /**
     * JVM class initialisation creates this once, on the first instance() call.
     */
    private static final NoOpListenerFactory INSTANCE = new NoOpListenerFactory();
  }
}
