// Stand-in for React Native's bridge (com.facebook.react), written from the project's callers: only the members they use.
// Holds its values in a plain list instead of native memory.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements WritableArray {
    private final List<Object> values = new ArrayList<>();

    @Override public int size() { return values.size(); }

    @Override public boolean isNull(int index) { return values.get(index) == null; }

    @Override public double getDouble(int index) { return ((Number) values.get(index)).doubleValue(); }

    public Object get(int index) { return values.get(index); }

    @Override public void pushString(String value) { values.add(value); }

    @Override public void pushDouble(double value) { values.add(value); }

    @Override public void pushNull() { values.add(null); }

    @Override public void pushMap(WritableMap map) { values.add(map); }

    public void pushArray(WritableArray array) { values.add(array); }

    @Override public String toString() { return values.toString(); }
}
