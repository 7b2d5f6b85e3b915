/*
 * Collects written bytes in a list of byte arrays (chunks) instead of one array, so growing never
 * copies bytes already written. Writes fill the current chunk, and when it is full ensureCapacity
 * appends a new chunk at least twice the size of the previous one. bufferStart holds the stream
 * offset of the current chunk and count holds the total bytes written. toByteArray joins the
 * chunks in order into one array of exactly count bytes.
 */
package com.gallarix.buffer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class ChunkedByteArrayStream extends OutputStream {

    /**
     * Chunks in write order; every chunk but the last is full, and the last holds count -
     * bufferStart bytes.
     */
    private final List<byte[]> buffers = new ArrayList<byte[]>();
    private static final byte[] EMPTY_BYTES = new byte[0];

    private int bufferIndex;
    private byte[] currentBuffer;
    private int bufferStart;
    private int count;

    private boolean reuseBuffers = true;

    public ChunkedByteArrayStream() {
        this(1024);
    }

    public ChunkedByteArrayStream(int size) {
        if (size < 0) {
            throw new IllegalArgumentException("Negative initial size: "
                    + size);
        }
        synchronized(this) {
            ensureCapacity(size);
        }
    }

    /**
     * Appends a chunk whose size is the larger of twice the current chunk and whatever still lacks
     * to reach minCapacity, then moves bufferStart past the old chunk; e.g. with a 1024-byte first
     * chunk and minCapacity 3000 the next chunk is max(2048, 1976) = 2048 bytes, starting at
     * offset 1024.
     */
    private void ensureCapacity(int minCapacity) {

        if (bufferIndex < buffers.size() - 1) {

            bufferStart += currentBuffer.length;
            currentBuffer = buffers.get(++bufferIndex);

        } else {

            int newBufferSize;
            if (currentBuffer == null) {
                // The first chunk takes exactly the constructor size, which may be zero; a
                // zero-length chunk is followed on the first write by a chunk of at least the
                // bytes written.
                newBufferSize = minCapacity;
                bufferStart = 0;
            } else {
                newBufferSize =
                        Math.max(currentBuffer.length << 1, minCapacity - bufferStart);
                bufferStart += currentBuffer.length;
            }
            bufferIndex++;
            currentBuffer = new byte[newBufferSize];
            buffers.add(currentBuffer);
        }
    }

    @Override
    public synchronized void write(int b) {

        // Position inside the current chunk; a value equal to the chunk length means the chunk is
        // full and a new one must be appended before storing.
        int inBufferPos = count - bufferStart;
        if (inBufferPos == currentBuffer.length) {
            ensureCapacity(count + 1);
            inBufferPos = 0;
        }
        currentBuffer[inBufferPos] = (byte)b;
        count++;
    }

    @Override
    public void write(byte[] b, int off, int len) {
        if ((off < 0) || (off > b.length) || (len < 0) ||
                ((off + len) > b.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return;
        }

        synchronized (this) {

            int newCount = count + len;

            int remaining = len;
            int inBufferPos = count - bufferStart;
            // Each pass fills what the current chunk can take. If bytes remain, it appends a chunk
            // sized from newCount, which is always big enough for the rest, so a single write adds
            // at most one chunk.
            while (remaining > 0) {

                int part = Math.min(remaining, currentBuffer.length - inBufferPos);
                // The source offset is off plus the bytes already copied, which is len -
                // remaining.
                System.arraycopy(b, off + len - remaining, currentBuffer, inBufferPos, part);
                remaining -= part;
                if (remaining > 0) {
                    ensureCapacity(newCount);
                    inBufferPos = 0;
                }
            }

            count = newCount;
        }
    }

    /**
     * Closing does nothing; the stream stays writable and readable afterwards.
     */
    @Override
    public void close() throws IOException {

    }

    public synchronized byte[] toByteArray() {

        int remaining = count;
        if (remaining == 0) {
            // An empty stream returns one shared zero-length array instead of allocating a new
            // one.
            return EMPTY_BYTES;
        }
        byte newbuf[] = new byte[remaining];
        int pos = 0;
        for (byte[] buf : buffers) {
            // Whole chunks are copied until the last one, of which only the bytes actually written
            // are taken.
            int c = Math.min(buf.length, remaining);
            System.arraycopy(buf, 0, newbuf, pos, c);
            pos += c;
            remaining -= c;
            if (remaining == 0) {
                break;
            }
        }
        return newbuf;
    }

    @Deprecated
    @Override
    public String toString() {
        // Decodes with the platform default charset, so the same bytes can give different text
        // under different device settings.
        return new String(toByteArray(), Charset.defaultCharset());
    }

}
