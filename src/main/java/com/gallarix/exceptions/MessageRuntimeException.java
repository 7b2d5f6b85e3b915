/*
 * Unchecked exception that passes its message to BaseRuntimeException with no cause.
 */
package com.gallarix.exceptions;

public class MessageRuntimeException extends BaseRuntimeException {

    public MessageRuntimeException(String message) {
        super(message);
    }
}
