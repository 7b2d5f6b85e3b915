/*
 * Describes one indicator serialized with Gson under fixed JSON keys. Confidence and source are
 * always set to 1 and "device". Equality and hashing use only name, data and sourceVersion.
 */
package com.gallarix.indicator2;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public final class Indicator {
    @SerializedName("confidence")
    private final int confidence;
    @SerializedName("source")
    private final String source;
    @SerializedName("name")
    private final String name;
    @SerializedName("data")
    private final Map<String, Object> data;
    @SerializedName("sourceVersion")
    private final String sourceVersion;

    public Indicator(final String name, final Map<String, Object> data, final String sourceVersion) {
        // The constructor takes no confidence or source, so every instance carries these same two
        // values.
        this.confidence = 1;
        this.source = "device";
        this.name = name;
        this.data = data;
        this.sourceVersion = sourceVersion;
    }

    /**
     * Confidence and source are left out, which is consistent because they never vary. name, data
     * and sourceVersion must be non-null, or equals throws.
     */
    public boolean equals(final Object o) {
        if(this == o) {
            return true;
        } else if(o != null && Indicator.class == o.getClass()) {
            Indicator other = (Indicator)o;
            if(!this.name.equals(other.name)) {
                return false;
            } else if(!this.data.equals(other.data)) {
                return false;
            } else {
                return this.sourceVersion.equals(other.sourceVersion);
            }
        } else {
            return false;
        }
    }

    public int hashCode() {
        // The constant is an arbitrary seed, and each step multiplies by 31 with int overflow
        // wrapping. It reads the same three fields as equals, so equal indicators hash alike.
        int result = this.name.hashCode() + 1559801899;
        result = 31 * result + this.data.hashCode();
        result = 31 * result + this.sourceVersion.hashCode();
        return result;
    }

    public String toString() {
        // sourceVersion is printed under the label clientVersion, which differs from its JSON key
        // "sourceVersion".
        return "Indicator{confidence=" + this.confidence + ", source=\'" + this.source + '\'' + ", name=\'" + this.name + '\'' + ", data=" + this.data + ", clientVersion=\'" + this.sourceVersion + '\'' + '}';
    }
}
