package com.gallarix.dagger;

/** Injects dependencies into the fields and methods of an instance. */
public interface MembersInjector<T> {
    void injectMembers(T instance);
}
