/*
 * Pairs an action code with a description, and the action's identity rests on the code alone.
 */
package com.gallarix.sdk.actions;

public final class AppProtectAction {

    public final String code;
    public final String description;

    public AppProtectAction(String code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AppProtectAction)) return false;

        return (this.code.equals(((AppProtectAction) obj).code));
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }

    @Override
    public String toString() {
        return "AppProtectAction(code=" + this.code + ")";
    }
}
