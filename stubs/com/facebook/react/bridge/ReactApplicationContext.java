// Stand-in for React Native's bridge (com.facebook.react), written from the project's callers: only the members they use.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
