package com.velrino.odd;

import java.io.IOException;

/**
 * The host's storage as the on-device detection library sees it: YARA rule files by name, the
 * rules encryption key and the ODD version.
 */
public interface PersistenceCallbacks {
    void saveOddVersion(String version);

    boolean isFileExists(String fileName);

    byte[] loadFile(String fileName) throws IOException;

    String loadEncryptionKey();
}
