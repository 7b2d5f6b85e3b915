/*
 * Unchecked exception with no message and no cause, since it has only the default constructor.
 */
package com.gallarix.exceptions;

public class EmptyRuntimeException extends RuntimeException {
}
