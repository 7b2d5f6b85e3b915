/*
 * Unchecked exception that carries a detail message, with or without a cause;
 * MessageRuntimeException builds on it.
 */
package com.gallarix.exceptions;

public class BaseRuntimeException extends RuntimeException {
    public BaseRuntimeException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }

    public BaseRuntimeException(final String detailMessage) {
        super(detailMessage);
    }

}
