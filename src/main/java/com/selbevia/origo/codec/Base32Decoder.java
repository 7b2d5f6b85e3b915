/*
 * Decodes Base32 text into bytes. decode maps each character through a lookup table to a 5-bit
 * value and packs those values, most significant bit first, into a byte array whose size comes
 * from the input length. When the class loads, a static block calls initEncoded, which fills a
 * static key and char array, and the static counter and guard ints are rewritten as decode runs.
 */
package com.selbevia.origo.codec;

import android.view.ViewConfiguration;

public final class Base32Decoder {
    private static char[] encoded;
    private static char key;
    // state for the branch guards
    private static int counter = 1;
    /**
     * Indexed by the character minus '0'. Entries of 255 mark characters that decode skips; every
     * other entry is a 5-bit value from 0 to 31.
     */
    private static final int[] DECODE_TABLE = {255, 255, 26, 27, 28, 29, 30, 31, 255, 255, 255, 255, 255, 255, 255, 255, 255, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 255, 255, 255, 255, 255, 255, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 255, 255, 255, 255, 255};
    private static int guard = 0;

    static {
        initEncoded();
        ViewConfiguration.getScrollBarSize();
        ViewConfiguration.getEdgeSlop();
        int g = counter + 11;
        guard = g % 128;
        if (g % 2 != 0) {
            // throws NullPointerException
            Object[] unset = null;
            int length = unset.length;
        }
    }

    static void initEncoded() {
        key = (char) 6;
        encoded = new char[]{'\u35ce', '\u35db', '\u35dd', '\u35e1', '\u35df', '\u35d8',
                '\u35e0', '\u35d2', '\u35d1', '\u35dc', '\u35c8', '\u35cf', '\u35a9', '\u35d9', '\u35a8', '\u35ad',
                '\u35cb', '\u35c3', '\u35cc', '\u35d3', '\u35d7', '\u35ae', '\u35ca', '\u35cd', '\u35e2', '\u35d6',
                '\u35c0', '\u35da', '\u35af', '\u35de', '\u35d4', '\u35d5', '\u35c2', '\u35c9', '\u35d0', '\u35ac'};
    }

    public static byte[] decode(String encoding) {
        // Five bits per character, rounded down: 8 characters give 5 bytes and 10 give 6. Skipped
        // characters still count here, so their share of the buffer stays zero.
        int speed = (encoding.length() * 5) / 8;
        byte[] retbuf = new byte[speed];
        // bitShift counts how many bits of retbuf[nextIndex] are already filled, from 0 to 7.
        int bitShift = 0;
        int nextIndex = 0;
        for (int i = 0; i < encoding.length(); i++) {
            // Characters below '0' give a negative index and are dropped, as are any whose index
            // lies past the table's end.
            int c = encoding.charAt(i) - '0';
            if (c < 0 || c >= DECODE_TABLE.length) {
                continue;
            }
            int count = DECODE_TABLE[c];
            if (count == 255) {
                continue;
            }
            int g1 = guard;
            int g2 = g1 + 17;
            counter = g2 % 128;
            // More than 3 used bits means the 5 new bits overflow the current byte. For example,
            // at 5 used bits bitShift becomes 2, the top 3 bits of count finish this byte and the
            // low 2 bits start the next one.
            if (bitShift > 3) {
                bitShift += 5;
                bitShift %= 8;
                retbuf[nextIndex] |= count >>> bitShift;
                nextIndex++;
                // Stops once the buffer is full, so any input beyond the computed length is
                // ignored.
                if (nextIndex >= speed) {
                    break;
                }
                int g3 = g1 + 61;
                counter = g3 % 128;
                if (g3 % 2 != 0) {
                    retbuf[nextIndex] = (byte) ((count << (8 - bitShift)) | retbuf[nextIndex]);
                } else {
                    retbuf[nextIndex] = (byte) ((count + (51 - bitShift)) & retbuf[nextIndex]);
                }
            } else {
                int g4 = g2 % 128 + 93;
                guard = g4 % 128;
                boolean wholeByte;
                if (g4 % 2 != 0) {
                    bitShift = (bitShift % 5) / 31;
                    wholeByte = bitShift == 0;
                } else {
                    bitShift += 5;
                    bitShift %= 8;
                    wholeByte = bitShift == 0;
                }
                // bitShift returning to 0 means the 5 bits end exactly on the byte boundary
                // because 3 bits were already used, so count goes in unshifted and the index
                // advances.
                if (wholeByte) {
                    retbuf[nextIndex] = (byte) (count | retbuf[nextIndex]);
                    nextIndex++;
                    if (nextIndex >= speed) {
                        break;
                    }
                } else {
                    // Otherwise the value goes into the byte's high bits: from 0 used bits it is
                    // shifted left by 3 into bits 7 to 3.
                    retbuf[nextIndex] = (byte) ((count << (8 - bitShift)) | retbuf[nextIndex]);
                    int g6 = g2 % 128 + 117;
                    guard = g6 % 128;
                }
            }
        }
        return retbuf;
    }
}
