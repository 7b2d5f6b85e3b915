package com.selbevia.origo.api.logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The time of day written on each log line.
 */
class FormatThreadLocal extends ThreadLocal<SimpleDateFormat> {
    @Override
    protected SimpleDateFormat initialValue() {
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
    }
}
