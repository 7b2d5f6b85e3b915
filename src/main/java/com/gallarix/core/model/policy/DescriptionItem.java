package com.gallarix.core.model.policy;

/**
 * A description the policy carries, told apart by its type (e.g. "policy").
 */
public interface DescriptionItem {

    String getDescriptionType();
}
