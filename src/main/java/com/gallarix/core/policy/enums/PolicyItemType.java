package com.gallarix.core.policy.enums;

/**
 * The type of a policy item as named in policy JSON (see PolicyItemTypeAdapter). The code names no
 * type but UNKNOWN, which stands for every name not listed here.
 */
public enum PolicyItemType {
    UNKNOWN("unknown");

    private final String jsonName;

    PolicyItemType(String jsonName) {
        this.jsonName = jsonName;
    }

    public String getJsonName() {
        return jsonName;
    }

    /**
     * The type whose JSON name is the given one.
     *
     * @throws IllegalArgumentException when no type has that name
     */
    public static PolicyItemType fromJsonName(String jsonName) {
        for (PolicyItemType type : values()) {
            if (type.jsonName.equals(jsonName)) {
                return type;
            }
        }
        throw new IllegalArgumentException("No PolicyItemType named " + jsonName);
    }
}
