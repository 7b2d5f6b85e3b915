package com.gallarix.dagger;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

/** Marks a module method that provides an object. */
@Retention(RUNTIME)
@Target(METHOD)
@Documented
public @interface Provides {
}
