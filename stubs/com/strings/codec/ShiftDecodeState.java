// Stand-in for a string-hiding helper the code calls: it only holds the shared state the callers
// use (a lock and a position); it decodes nothing.
package com.strings.codec;

public final class ShiftDecodeState {
    public static final Object lock = new Object();
    public static int index;

    private ShiftDecodeState() {
    }
}
