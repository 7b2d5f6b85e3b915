package com.selbevia.origo.api.logger;

/**
 * Formats the logger's lines and file dates.
 */
public interface LogFormatter {
    String formatLine(long timestampMillis, String tag, String level, String message);

    String formatDate(long timestampMillis);
}
