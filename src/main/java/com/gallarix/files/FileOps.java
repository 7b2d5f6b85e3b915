package com.gallarix.files;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * File helpers.
 */
public final class FileOps {

    private FileOps() {
    }

    public static String readFileToString(final File file, final Charset charset) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), charset);
    }

    public static String readFileToString(final File file, final String charsetName) throws IOException {
        return readFileToString(file, Charset.forName(charsetName));
    }

    /**
     * Creates or truncates the file.
     */
    public static void writeStringToFile(final File file, final String data, final String charsetName) throws IOException {
        Files.write(file.toPath(), data.getBytes(Charset.forName(charsetName)));
    }

    /**
     * Size in bytes; 0 when the file does not exist.
     */
    public static long fileSize(final File file) {
        return file.length();
    }

    /**
     * True when the file existed and was deleted.
     */
    public static boolean delete(final File file) {
        return file != null && file.delete();
    }
}
