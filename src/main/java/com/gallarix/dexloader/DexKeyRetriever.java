package com.gallarix.dexloader;

import com.gallarix.core.shared.model.EncryptionData;
import com.gallarix.exceptions.CheckedException;
import com.gallarix.exceptions.CheckedMessageException;

/**
 * Supplies the key and IV used to decrypt the bundled dex asset.
 */
public interface DexKeyRetriever {

    /**
     * May fail with either checked exception type; callers pass the failure on.
     */
    EncryptionData fetchEncryptionData() throws CheckedMessageException, CheckedException;

}
