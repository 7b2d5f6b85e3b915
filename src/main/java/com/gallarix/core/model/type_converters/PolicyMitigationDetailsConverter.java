/*
 * Converts PolicyMitigationDetails to and from a JSON string with Gson, and returns null for null
 * input in both directions. When parsing, the first pass builds the metadata from the field's
 * declared type. If that metadata reports type "app", the "metadata" object is parsed a second
 * time from the same raw string as PolicyAppDetailsMetadata and set back on the result.
 */
package com.gallarix.core.model.type_converters;

import com.google.gson.Gson;
import com.gallarix.core.model.policy.details.PolicyAppDetailsMetadata;
import com.gallarix.core.model.policy.details.PolicyDetailsMetadata;
import com.gallarix.core.model.policy.details.PolicyMitigationDetails;
import com.gallarix.log.Log2;

import org.json.JSONException;
import org.json.JSONObject;

public class PolicyMitigationDetailsConverter {

    public static PolicyMitigationDetails toPolicyMitigationDetails(String customDetails) {
        PolicyMitigationDetails ret = null;

        if (customDetails != null) {
            Gson gson = new Gson();

            ret = gson.fromJson(customDetails, PolicyMitigationDetails.class);
            PolicyDetailsMetadata metadata = ret.getMetadata();
            if (metadata != null) {
                String metadataType = metadata.getType();
                // Only the "app" type gets the second pass, so every other type keeps the base
                // metadata built in the first pass.
                if("app".equals(metadataType)) {
                    try {
                        JSONObject jsonObject = new JSONObject(customDetails);
                        // The raw string is re-read because the first pass only kept the fields
                        // known to the declared metadata type.
                        ret.setMetadata(gson.fromJson(jsonObject.optJSONObject("metadata").toString(),PolicyAppDetailsMetadata.class));
                    } catch (JSONException e) {
                        // A parse failure is only logged, and the result is still returned with
                        // the base metadata from the first pass.
                        Log2.error("Failed to convert PolicyMitigationDetails", e);
                    }

                }
            }
        }

        return ret;
    }

    public static String toString(PolicyMitigationDetails mitigationDetails) {
        if (mitigationDetails == null) {
            return null;
        }

        Gson gson = new Gson();
        return gson.toJson(mitigationDetails, PolicyMitigationDetails.class);
    }
}
