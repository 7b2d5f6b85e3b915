package com.gallarix.noop;

/**
 * Event titles for ITrackerUtils.report; the no-op tracker defines none.
 */
public enum FirebaseAnalyticsKeys {
}
