/*
 * Supplies the policy JSON that BaseApiClient turns into a Policy. A policy file found through
 * PolicyFiles takes precedence and is returned as is. Otherwise the server's v2/policy response is
 * fetched as bytes and decrypted, or used as plain text when decryption fails.
 */
package com.gallarix.server.client;

import android.content.Context;

import com.gallarix.gsonconfig.PolicyGsonBuilder;
import com.gallarix.log.Log2;
import com.gallarix.policy.threat.PolicyFiles;
import com.gallarix.sdk.policy.model.Policy;
import com.gallarix.odd.OddSecrets;

import java.io.IOException;

import javax.inject.Inject;

public class PolicyApiClient extends EncryptedApiClient<VersionedPayload, Policy> {
    private final ClientApiMethodUtil clientApiMethodUtil;
    private final Context context;

    @Inject
    PolicyApiClient(final ClientApiMethodUtil clientApiMethodUtil,
                    final PolicyGsonBuilder gsonUtils,
                    final OddSecrets oddSecretsApi,
                    final Context context) {

        super(Policy.class, gsonUtils, oddSecretsApi);

        this.clientApiMethodUtil = clientApiMethodUtil;
        this.context = context;
    }

    /**
     * Returns null both when no file exists and when reading it fails, so either case falls
     * through to the server call.
     */
    private String getOverriddenPolicy() {
        if (PolicyFiles.hasPolicyFile(context)) {
            try {
                return PolicyFiles.readPolicyFile(context);
            } catch (IOException e) {
                Log2.error("Error fetching overridden policy", e);
                return null;
            }
        }

        return null;
    }

    @Override
    public String serverInvoke(final String input) throws Exception {

        // the simple policy override flow
        String overriddenPolicy = getOverriddenPolicy();
        Log2.info("Using overridden policy: " + (overriddenPolicy != null));
        if (overriddenPolicy != null) {
            return overriddenPolicy;
        }

        // The real flow
        byte[] clientResponse = clientApiMethodUtil.sendForBytes(input, "v2/policy");
        return decryptOrPassThrough(clientResponse);
    }
}
