package com.selbevia.origo;

import com.selbevia.origo.api.OrigoMobileKeys;
import com.selbevia.origo.api.OrigoMobileKeysCallback;
import com.selbevia.origo.api.OrigoReaderConnectionController;
import com.selbevia.origo.api.ble.OrigoScanConfiguration;

/**
 * What the app offers the SDK's flows: the SDK objects and the endpoint state. Passed to the SDK as
 * the callback of its transactions.
 */
public interface OrigoKeysApiFacade extends OrigoMobileKeysCallback {
    OrigoMobileKeys getMobileKeys();

    OrigoReaderConnectionController getReaderConnectionController();

    OrigoScanConfiguration getOrigoScanConfiguration();

    void onStartUpComplete();

    void onEndpointSetUpComplete();

    void endpointNotPersonalized();

    boolean isEndpointSetUpComplete();
}
