/*
 * A Writer that appends everything to one in-memory StringBuilder, whose text toString returns.
 * Flushing and closing do nothing, so writing may continue after close.
 */
package com.gallarix.buffer;

import java.io.Serializable;
import java.io.Writer;

public class StringBuilderWriter extends Writer implements Serializable {

    private final StringBuilder builder;

    public StringBuilderWriter() {
        this.builder = new StringBuilder();
    }

    public StringBuilderWriter(int capacity) {
        this.builder = new StringBuilder(capacity);
    }

    @Override
    public Writer append(char value) {
        builder.append(value);
        return this;
    }

    @Override
    public Writer append(CharSequence value) {
        builder.append(value);
        return this;
    }

    @Override
    public Writer append(CharSequence value, int start, int end) {
        builder.append(value, start, end);
        return this;
    }

    @Override
    public void close() {
        // no-op
    }

    @Override
    public void flush() {
        // no-op
    }

    @Override
    public String toString() {
        return builder.toString();
    }

    @Override
    public void write(String value) {
        // A null string is ignored, while append(null) adds the text "null", as StringBuilder
        // does.
        if (value != null) {
            builder.append(value);
        }
    }

    @Override
    public void write(char[] value, int offset, int length) {
        // A null array is ignored; offset and length go to StringBuilder, which throws for a range
        // outside the array.
        if (value != null) {
            builder.append(value, offset, length);
        }
    }
}
