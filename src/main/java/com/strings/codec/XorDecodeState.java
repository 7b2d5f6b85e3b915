package com.strings.codec;

/**
 * Shared state the string-hiding helpers use while they run: a lock and a loop index.
 * It holds no strings and decodes nothing.
 */
public final class XorDecodeState {
    public static final Object lock = new Object();
    public static int index;

    private XorDecodeState() {
    }
}
