/*
 * Checked exception built from a message string alone, with no cause attached.
 */
package com.gallarix.exceptions;

public class CheckedMessageException extends Exception {
    public CheckedMessageException(final String string) {
        super(string);
    }
}
