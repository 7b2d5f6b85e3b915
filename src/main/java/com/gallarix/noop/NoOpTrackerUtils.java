/*
 * An ITrackerUtils whose exception logging, event reports and timed reports all do nothing. Every
 * argument is ignored, including null.
 */
package com.gallarix.noop;

import com.gallarix.core.common.utils.ITrackerUtils;

import java.util.Map;

import javax.inject.Inject;

public class NoOpTrackerUtils implements ITrackerUtils {
    @Inject
    public NoOpTrackerUtils() {
      // no op
    }

    @Override
    public void logException(final Throwable throwable) {

    }

    @Override
    public void report(final FirebaseAnalyticsKeys eventTitle) {

    }

    @Override
    public void report(final FirebaseAnalyticsKeys eventTitle, final Map<String, Object> reportMap) {

    }

    @Override
    public void report(final String eventTitle, final Map<String, Object> reportMap) {

    }

    @Override
    public void reportTimeEvent(final String eventTitle, final long startNanos) {

    }

}
