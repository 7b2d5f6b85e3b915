package com.gallarix.diagnostics;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stack trace text of a throwable.
 */
public final class StackTraceUtils {

    private StackTraceUtils() {
    }

    public static String getStackTraceString(final Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
