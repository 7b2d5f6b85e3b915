/*
 * Supplies HeartbleedCheck instances through the Factory interface. There is one lazily created
 * shared factory, held by an inner holder class, and its get builds a new HeartbleedCheck on every
 * call.
 */
package com.gallarix.checks;

import com.gallarix.dagger.internal.Factory;

public final class HeartbleedCheckFactory implements Factory<HeartbleedCheck> {

    private static final class InstanceHolder {
        private static final HeartbleedCheckFactory INSTANCE = new HeartbleedCheckFactory();
    }

    public static HeartbleedCheckFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static HeartbleedCheck newInstance() {
        return new HeartbleedCheck();
    }

    @Override
    public HeartbleedCheck get() {
        return newInstance();
    }
}
