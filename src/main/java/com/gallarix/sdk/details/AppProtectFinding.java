/*
 * Turns a policy finding into an action and a list of threat factors.
 */
package com.gallarix.sdk.details;

import com.gallarix.core.model.policy.details.PolicyDetailsFinding;
import com.gallarix.sdk.actions.AppProtectAction;

import java.util.List;

public class AppProtectFinding {
    public final AppProtectAction action;
    public final List<String> threatFactors;

    public AppProtectFinding(PolicyDetailsFinding finding, String spDescription) {
        // The group becomes the action code, and the description may be null.
        this.action = new AppProtectAction(finding.mGroup, spDescription);
        // The same list object is kept, not copied.
        this.threatFactors = finding.mThreatFactors;
    }

    @Override
    public String toString() {
        return "AppProtectFinding(action=" + this.action + ", threatFactors=" + this.threatFactors + ")";
    }
}
