/*
 * Maps exact constant names to the five levels and ranks them by a numeric order, where a smaller
 * order means the higher risk.
 */
package com.gallarix.core.policy.enums;

public enum RiskLevel {

    HI(1), MD(2), LW(3), NN(4), UN(5);

    private final int mOrder;

    RiskLevel(int order) {
        mOrder = order;
    }

    /**
     * Matching is exact and case-sensitive on name(). A null or unknown name throws
     * IllegalArgumentException.
     */
    public static RiskLevel fromName(String name) {
        for (RiskLevel risk : values()) {
            if (risk.name().equals(name)) {
                return risk;
            }
        }
        throw new IllegalArgumentException("Cannot create risk level enum from " + name + " value!");
    }

    public static RiskLevel fromNameOrDefault(String name, RiskLevel defaultValue) {
        for (RiskLevel risk : values()) {
            if (risk.name().equals(name)) {
                return risk;
            }
        }
        return defaultValue;
    }

    /**
     * Returns the argument with the smaller order. For example, MD (2) against LW (3) gives MD. On
     * a tie risk1 wins, and a null argument throws NullPointerException.
     */
    public static RiskLevel getHigherRisk(RiskLevel risk1, RiskLevel risk2) {
        return (risk1.getOrder() <= risk2.getOrder()) ? risk1: risk2;
    }


    public int getOrder() {
        return mOrder;
    }

    @Override
    public String toString() {
        return name();
    }
}
