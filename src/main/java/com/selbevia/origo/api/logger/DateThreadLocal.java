package com.selbevia.origo.api.logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A reusable Date per thread, set before each format.
 */
class DateThreadLocal extends ThreadLocal<Date> {
    @Override
    protected Date initialValue() {
        return new Date();
    }
}
