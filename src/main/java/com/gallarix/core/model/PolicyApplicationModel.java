/*
 * Row-shaped record of a policy applied to one application, identified by package name,
 * certificate list and sha, with a table name constant. Equality and hashing cover all six fields
 * including id, while clone copies every field except id. The certificate list is stored as the
 * same reference passed in.
 */
package com.gallarix.core.model;

import java.util.List;
import java.util.Objects;

public class PolicyApplicationModel {
    public static final String TABLE_NAME = "application_policy";

    public Long id;

    public String policy;

    public String policyType;

    public String packageName;

    public List<String> certificates;

    public String sha;

    public PolicyApplicationModel() {
    }

    public PolicyApplicationModel(final String policy, final String policyType, final String packageName, final List<String> certificates, final String sha) {
        this.policy = policy;
        this.policyType = policyType;
        this.packageName = packageName;
        this.certificates = certificates;
        this.sha = sha;
    }

    /**
     * Leaves id untouched, so a model cloned from a row with a different id still compares unequal
     * to that row under equals.
     */
    public void clone(final PolicyApplicationModel srcApp) {
        this.policy = srcApp.policy;
        this.policyType = srcApp.policyType;
        this.packageName = srcApp.packageName;
        this.certificates = srcApp.certificates;
        this.sha = srcApp.sha;
    }

    /**
     * Null fields count as equal only to null; certificates compare with List.equals, so the same
     * certificates in another order are not equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final PolicyApplicationModel that = (PolicyApplicationModel) o;
        return Objects.equals(id, that.id) &&
                Objects.equals(policy, that.policy) &&
                Objects.equals(policyType, that.policyType) &&
                Objects.equals(packageName, that.packageName) &&
                Objects.equals(certificates, that.certificates) &&
                Objects.equals(sha, that.sha);
    }

    @Override
    public int hashCode() {
        // Uses the same six fields as equals, so equal models always hash equally.
        return Objects.hash(id, policy, policyType, packageName, certificates, sha);
    }

    @Override
    public String toString() {
        return "PolicyApplicationModel{" +
                "id=" + id +
                ", policy='" + policy + '\'' +
                ", policyType='" + policyType + '\'' +
                ", packageName='" + packageName + '\'' +
                ", certificates=" + certificates +
                ", sha='" + sha + '\'' +
                '}';
    }
}
