package com.gallarix.dagger;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.TYPE;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

/** Marks an interface whose implementation is written by hand as a component. */
@Retention(RUNTIME)
@Target(TYPE)
@Documented
public @interface Component {
    Class<?>[] modules() default {};

    Class<?>[] dependencies() default {};
}
