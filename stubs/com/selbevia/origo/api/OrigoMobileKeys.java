// Stand-in for the mobile-keys reader SDK (BLE/NFC readers and its server can't be had here), written from the project's callers.
// Endpoint and keys live in memory: setup with an invitation code personalises the endpoint and
// stores the key issued for that code; transactions report back through the given callback.
package com.selbevia.origo.api;

import com.assaabloy.mobilekeys.api.EndpointInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrigoMobileKeys {
    private final OrigoApiConfiguration configuration;
    private final OrigoReaderConnectionController controller;
    private final List<OrigoMobileKey> keys = new ArrayList<>();
    private boolean started;
    private String seosId;
    private Date lastServerSync;

    OrigoMobileKeys(OrigoApiConfiguration configuration, OrigoReaderConnectionController controller) {
        this.configuration = configuration;
        this.controller = controller;
    }

    public void applicationStartup(OrigoMobileKeysCallback callback) {
        started = true;
        callback.handleMobileKeysTransactionCompleted();
    }

    public void endpointSetup(OrigoMobileKeysCallback callback, String invitationCode) {
        if (!started) {
            callback.handleMobileKeysTransactionFailed(new OrigoMobileKeysException("Application startup not done"));
            return;
        }
        if (seosId != null) {
            callback.handleMobileKeysTransactionFailed(new OrigoMobileKeysException("Endpoint already set up"));
            return;
        }
        seosId = Integer.toHexString(invitationCode.hashCode());
        lastServerSync = new Date();
        keys.add(new OrigoMobileKey(invitationCode));
        controller.setKeyCount(keys.size());
        progress(callback, OrigoProgressEvent.ProgressType.MOBILE_KEY_ISSUE);
        callback.handleMobileKeysTransactionCompleted();
    }

    public void endpointUpdate(OrigoMobileKeysCallback callback) {
        if (seosId == null) {
            callback.handleMobileKeysTransactionFailed(new OrigoMobileKeysException("Endpoint not set up"));
            return;
        }
        lastServerSync = new Date();
        progress(callback, OrigoProgressEvent.ProgressType.ENDPOINT_UPDATE);
        callback.handleMobileKeysTransactionCompleted();
    }

    private static void progress(OrigoMobileKeysCallback callback, OrigoProgressEvent.ProgressType type) {
        if (callback instanceof OrigoMobileKeysProgressCallback) {
            ((OrigoMobileKeysProgressCallback) callback).handleMobileKeysTransactionProgress(new OrigoProgressEvent(type));
        }
    }

    public boolean isEndpointSetupComplete() throws OrigoMobileKeysException {
        if (!started) throw new OrigoMobileKeysException("Application startup not done");
        return seosId != null;
    }

    public List<OrigoMobileKey> listMobileKeys() throws OrigoMobileKeysException {
        if (!started) throw new OrigoMobileKeysException("Application startup not done");
        return new ArrayList<>(keys);
    }

    public OrigoEndpointInfo getEndpointInfo() throws OrigoMobileKeysException {
        if (!started) throw new OrigoMobileKeysException("Application startup not done");
        return new OrigoEndpointInfo(new EndpointInfo(seosId != null, seosId, lastServerSync,
                configuration.getApplicationId(), configuration.getApplicationDescription()));
    }
}
