/*
 * Checked exception that carries only a detail message, so callers must catch or declare it.
 */
package com.gallarix.exceptions;

public class CheckedException extends Exception {

    public CheckedException(final String string) {
        super(string);
    }
}
