package com.gallarix.dagger.internal;

import javax.inject.Provider;

/** A factory whose target is set after it is handed out, to break a cycle between providers. */
public final class DelegateFactory<T> implements Factory<T> {
    private Provider<T> delegate;

    @Override
    public T get() {
        if (delegate == null) {
            throw new IllegalStateException("DelegateFactory.get() called before setDelegate()");
        }
        return delegate.get();
    }

    public static <T> void setDelegate(Provider<T> delegateFactory, Provider<T> delegate) {
        Preconditions.checkNotNull(delegate, "delegate");
        DelegateFactory<T> factory = (DelegateFactory<T>) delegateFactory;
        if (factory.delegate != null) {
            throw new IllegalStateException("setDelegate() called twice");
        }
        factory.delegate = delegate;
    }
}
