/*
 * Supplies EventRecorder instances for injection through one lazily created factory instance;
 * every get() call builds a new recorder, so recorders are never shared.
 */
package com.gallarix.events2;

import com.gallarix.dagger.internal.Factory;

public final class EventRecorderFactory implements Factory<EventRecorder> {
  private static final class EventRecorderHolder {
    private static final EventRecorderFactory INSTANCE = new EventRecorderFactory();
  }

  public static EventRecorderFactory getInstance() {
    return EventRecorderHolder.INSTANCE;
  }

  public static EventRecorder newRecorder() {
    return new EventRecorder();
  }

  @Override
  public EventRecorder get() {
    return newRecorder();
  }
}
