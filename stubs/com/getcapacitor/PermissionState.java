// Stand-in for Capacitor's permission state, as Plugin reads it from Android.
package com.getcapacitor;

public enum PermissionState {
    GRANTED,
    DENIED
}
