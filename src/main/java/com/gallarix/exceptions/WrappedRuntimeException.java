/*
 * Unchecked exception holding a throwable as its cause; its message is that cause's toString, or
 * null if the cause is null.
 */
package com.gallarix.exceptions;

public class WrappedRuntimeException extends RuntimeException {

  public WrappedRuntimeException(Throwable throwable) {
    super(throwable);
  }
}
