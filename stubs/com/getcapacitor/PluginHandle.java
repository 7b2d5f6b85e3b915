// Stand-in for Capacitor's PluginHandle: what a Bridge holds for each registered plugin.
package com.getcapacitor;

public class PluginHandle {
    private final Plugin instance;

    PluginHandle(Plugin instance) {
        this.instance = instance;
    }

    public Plugin getInstance() {
        return instance;
    }
}
