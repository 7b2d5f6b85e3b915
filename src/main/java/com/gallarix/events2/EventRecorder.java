/*
 * Holds the event categories and a recorder whose record and reset methods are synchronized but
 * have empty bodies, so calling them has no effect.
 */
package com.gallarix.events2;

import javax.inject.Inject;

public class EventRecorder {

    public enum EventCategory {
        Behaviour,
        Network,
        AnalyzeApps,
        Root,
        Error,
    }

    @Inject
    public EventRecorder() {
    }

    public synchronized void recordEvent(final EventRecorder.EventCategory eventType) {
    }

    public synchronized void resetEvent(final EventRecorder.EventCategory eventType) {
    }
}
