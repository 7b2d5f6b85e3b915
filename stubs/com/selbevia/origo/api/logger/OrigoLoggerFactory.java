// Stand-in for the mobile-keys reader SDK (its server can't be had here), written from the project's callers.
// Loggers write to android.util.Log.
package com.selbevia.origo.api.logger;

import android.util.Log;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;
import org.slf4j.Marker;
import org.slf4j.event.Level;
import org.slf4j.helpers.LegacyAbstractLogger;
import org.slf4j.helpers.MessageFormatter;

public class OrigoLoggerFactory implements ILoggerFactory {
    @Override
    public Logger getLogger(String name) {
        return new AndroidLogger(name);
    }

    private static final class AndroidLogger extends LegacyAbstractLogger {
        AndroidLogger(String name) {
            this.name = name;
        }

        @Override public boolean isTraceEnabled() { return true; }

        @Override public boolean isDebugEnabled() { return true; }

        @Override public boolean isInfoEnabled() { return true; }

        @Override public boolean isWarnEnabled() { return true; }

        @Override public boolean isErrorEnabled() { return true; }

        @Override
        protected String getFullyQualifiedCallerName() { return null; }

        @Override
        protected void handleNormalizedLoggingCall(Level level, Marker marker, String pattern, Object[] args, Throwable t) {
            String msg = MessageFormatter.basicArrayFormat(pattern, args);
            int priority = level == Level.ERROR ? Log.ERROR : level == Level.WARN ? Log.WARN
                    : level == Level.INFO ? Log.INFO : level == Level.DEBUG ? Log.DEBUG : Log.VERBOSE;
            Log.println(priority, name, t == null ? msg : msg + '\n' + Log.getStackTraceString(t));
        }
    }
}
