package com.gallarix.testing;

import com.gallarix.root.TextCipher;

/** The string cipher's key comes from the native library, absent here: values pass through. */
public final class PlainTextCipher extends TextCipher {
    public static final TextCipher INSTANCE = new PlainTextCipher();

    private PlainTextCipher() {
        super(null);
    }

    @Override
    public String encrypt(String s) {
        return s;
    }

    @Override
    public String decrypt(String s) {
        return s;
    }
}
