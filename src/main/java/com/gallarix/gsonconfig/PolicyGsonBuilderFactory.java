/*
 * Injection factory that returns a new PolicyGsonBuilder, and therefore a new Gson, on every get
 * call.
 */
package com.gallarix.gsonconfig;

import com.gallarix.dagger.internal.Factory;

public final class PolicyGsonBuilderFactory implements Factory<PolicyGsonBuilder> {
    public static PolicyGsonBuilderFactory getInstance() {
        return InstanceHolder.instance;
    }

    public static PolicyGsonBuilder newInstance() {
        return new PolicyGsonBuilder();
    }

    @Override
    public PolicyGsonBuilder get() {
        return newInstance();
    }

    /**
     * Holder class is initialized on the first getInstance call, so the single factory instance is
     * created lazily.
     */
    private static final class InstanceHolder {
        private static final PolicyGsonBuilderFactory instance = new PolicyGsonBuilderFactory();
    }
}
