/*
 * Classifies a risk's metadata by type and, when the metadata is app-specific, extracts the app
 * details.
 */
package com.gallarix.sdk.details;

import com.gallarix.core.model.policy.details.PolicyAppDetailsMetadata;
import com.gallarix.core.model.policy.details.PolicyDetailsMetadata;

public class AppProtectMetadata {
    public final AppProtectRiskType riskType;
    public final AppProtectAppMetadata appMetadata;

    public AppProtectMetadata(PolicyDetailsMetadata metadata) {
        this.riskType = AppProtectRiskType.fromType(metadata.getType());
        // Only the app-details subtype carries app fields, and every other metadata leaves
        // appMetadata null, so readers must check for null.
        if (metadata instanceof PolicyAppDetailsMetadata) {
            this.appMetadata = new AppProtectAppMetadata((PolicyAppDetailsMetadata)metadata);
        } else {
            this.appMetadata = null;
        }
    }

    @Override
    public String toString() {
        return "AppProtectMetadata(type=" + this.riskType + ", appMetadata=" + this.appMetadata + ")";
    }
}
