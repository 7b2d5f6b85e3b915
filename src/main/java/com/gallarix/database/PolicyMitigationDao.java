package com.gallarix.database;

import com.gallarix.core.model.PolicyMitigationModel;
import com.gallarix.core.model.policy.PolicyMitigationItem;

import java.util.List;

/**
 * DAO for the policy_mitigations table; PolicyMitigationDao_Impl is its hand-written Room-style
 * body.
 */
public abstract class PolicyMitigationDao {
    /** Makes the table hold exactly the given mitigations (matched by name), keeping kept rows' ids. */
    public abstract void sync(List<PolicyMitigationItem> mitigations);

    public abstract List<PolicyMitigationModel> getByNames(String[] names);

    public abstract PolicyMitigationModel getByName(String name);
}
