// Stand-in for React Native's bridge (com.facebook.react), written from the project's callers: only the members they use.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String message);

    void reject(String code, String message);

    void reject(Throwable throwable);
}
