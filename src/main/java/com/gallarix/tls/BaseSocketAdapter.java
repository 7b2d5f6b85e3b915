package com.gallarix.tls;

import android.os.Build;

import java.lang.reflect.Method;

/** Base of the socket adapters: keeps the socket class and the reflective methods it is given. */
abstract class BaseSocketAdapter implements AlpnProtocols {
    protected final Class<?> socketClass;
    protected final Method setUseSessionTickets;
    protected final Method setHostname;
    protected final Method getAlpnSelectedProtocol;
    protected final Method setAlpnProtocols;

    BaseSocketAdapter(Class<?> socketClass, Method setUseSessionTickets, Method setHostname,
                      Method getAlpnSelectedProtocol, Method setAlpnProtocols) {
        this.socketClass = socketClass;
        this.setUseSessionTickets = setUseSessionTickets;
        this.setHostname = setHostname;
        this.getAlpnSelectedProtocol = getAlpnSelectedProtocol;
        this.setAlpnProtocols = setAlpnProtocols;
    }

    static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
