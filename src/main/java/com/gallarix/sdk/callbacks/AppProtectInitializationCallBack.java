/*
 * Receives the result of initialization as a success flag and a failure message.
 */
package com.gallarix.sdk.callbacks;

public interface AppProtectInitializationCallBack {
    void onInitializationCompleted(boolean success, String failureMessage);
}
