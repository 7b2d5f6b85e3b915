package com.gallarix.dagger;

/**
 * Marks a class that writes injected members into instances of T. The project's injectors expose
 * static inject methods only, which the components call directly.
 */
public interface MembersInjector<T> {
}
