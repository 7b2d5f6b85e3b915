package com.gallarix.dagger.internal;

import javax.inject.Provider;

/** A provider that creates a new instance of its type on each call. */
public interface Factory<T> extends Provider<T> {
}
