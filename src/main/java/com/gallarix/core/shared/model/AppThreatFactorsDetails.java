/*
 * Serializable holder for an app hash, category, state and threat factors. The factors arrive as
 * one comma-separated text that the four-argument constructor splits into an array. The shorter
 * constructors chain to it with "" for missing values. The no-argument constructor and the setters
 * store values as given without splitting.
 */
package com.gallarix.core.shared.model;

import java.io.Serializable;
import java.util.Arrays;

/**
 * represents an app's threat factors details
 */
public class AppThreatFactorsDetails implements Serializable {

    /**
     * Changing this value breaks reading of previously serialized instances.
     */
    private static final long serialVersionUID = 3642814073277112640L;

    /*
     * app hash
     */
    private String hash;

    /*
     * app threat factors, comma separated
     */
    private transient String threatFactorsText;

    /*
     * app category
     */
    private String category;

    private String state;

    /*
     * app threat factors
     */
    private String[] threatFactors = new String[0];



    /**
     * Leaves hash, category and state null and threatFactors an empty array.
     */
    public AppThreatFactorsDetails() {
        super();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppThreatFactorsDetails that = (AppThreatFactorsDetails) o;

        if (hash != null ? !hash.equals(that.hash) : that.hash != null) return false;
        // threatFactorsText is transient, so it comes back null after Java deserialization, while
        // threatFactors keeps the split values. equals and hashCode still include it.
        if (threatFactorsText != null ? !threatFactorsText.equals(that.threatFactorsText) : that.threatFactorsText != null)
            return false;
        if (category != null ? !category.equals(that.category) : that.category != null)
            return false;
        if (state != null ? !state.equals(that.state) : that.state != null)
            return false;
        // Arrays.equals compares the factor arrays element by element, in order.
        return Arrays.equals(threatFactors, that.threatFactors);
    }

    public String getCategory() {
        return category;
    }

    public String getHash() {
        return hash;
    }

    public String getState() {
        return state;
    }

    public String[] getThreatFactors() {
        return threatFactors;
    }

    @Override
    public int hashCode() {
        int result = hash != null ? hash.hashCode() : 0;
        result = 31 * result + (threatFactorsText != null ? threatFactorsText.hashCode() : 0);
        result = 31 * result + (category != null ? category.hashCode() : 0);
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(threatFactors);
        return result;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Does not touch threatFactorsText, so the text and the array can disagree after this call.
     */
    public void setThreatFactors(String[] threatFactors) {
        this.threatFactors = threatFactors;
    }

    @Override
    public String toString() {
        return "AppThreatFactorsDetails{" +
                "hash='" + hash + '\'' +
                ", threatFactorsText='" + threatFactorsText + '\'' +
                ", category='" + category + '\'' +
                ", state='" + state + '\'' +
                ", threatFactors=" + Arrays.toString(threatFactors) +
                '}';
    }

    public AppThreatFactorsDetails(String hash) {
        this(hash, "", "", "");
    }

    public AppThreatFactorsDetails(String hash, String atf) {
        this(hash, atf, "", "");
    }

    public AppThreatFactorsDetails(String hash, String atf, String category) {
        this(hash, atf, category, "");
    }

    /**
     * atf must be non-null, since isEmpty is called on it.
     */
    public AppThreatFactorsDetails(String hash, String atf, String category, String state) {
        super();
        this.hash = hash;
        this.threatFactorsText = atf;
        this.category = category;
        // An empty atf keeps the empty array. Otherwise split does not trim and drops trailing
        // empty pieces; for example, "a, b," gives ["a", " b"].
        if (!atf.isEmpty()) {
            this.threatFactors = this.threatFactorsText.split(",");
        }
        this.state = state;
    }
}
