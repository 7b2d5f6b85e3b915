package com.gallarix.database;

import com.gallarix.core.model.PolicyGroupModel;
import com.gallarix.core.model.policy.PolicyGroupItem;

import java.util.List;

/**
 * DAO for the policy_groups table; PolicyGroupDao_Impl is its hand-written Room-style body.
 */
public abstract class PolicyGroupDao {
    /** Makes the table hold exactly the given groups (matched by name), keeping the ids of kept rows. */
    public abstract void syncGroups(List<PolicyGroupItem> groups);

    public abstract PolicyGroupModel getGroupByName(String name);
}
