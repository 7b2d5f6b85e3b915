// Stand-in for React Native's bridge (com.facebook.react), written from the project's callers: only the members they use.
// A Promise that records what it was settled with; the first settlement wins, as in JS.
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {
    private boolean settled;
    private boolean resolved;
    private Object value;
    private String code;
    private String message;
    private Throwable throwable;

    @Override
    public void resolve(Object value) {
        if (settled) return;
        settled = true;
        resolved = true;
        this.value = value;
    }

    @Override
    public void reject(String message) {
        reject(null, message, null);
    }

    @Override
    public void reject(String code, String message) {
        reject(code, message, null);
    }

    @Override
    public void reject(Throwable throwable) {
        reject(null, throwable.getMessage(), throwable);
    }

    private void reject(String code, String message, Throwable throwable) {
        if (settled) return;
        settled = true;
        this.code = code;
        this.message = message;
        this.throwable = throwable;
    }

    public boolean isSettled() { return settled; }

    public boolean isResolved() { return resolved; }

    public boolean isRejected() { return settled && !resolved; }

    public Object getValue() { return value; }

    public String getCode() { return code; }

    public String getMessage() { return message; }

    public Throwable getThrowable() { return throwable; }

    @Override
    public String toString() {
        if (!settled) return "pending";
        return resolved ? "resolved(" + value + ")" : "rejected(" + code + ", " + message + ")";
    }
}
