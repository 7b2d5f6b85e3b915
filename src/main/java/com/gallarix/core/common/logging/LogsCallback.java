package com.gallarix.core.common.logging;

/**
 * Log sink handed to code loaded from the detection library.
 */
public interface LogsCallback {
    void e(String message);

    void e(String message, Throwable throwable);

    void i(String message);

    void i(String message, Throwable throwable);

    void w(String message);

    void w(String message, Throwable throwable);

    void d(String message);

    void d(String message, Throwable throwable);

    void v(String message);

    void v(String message, Throwable throwable);
}
