package com.gallarix.dagger;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.TYPE;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

/** Marks a class whose methods provide objects to a component. */
@Retention(RUNTIME)
@Target(TYPE)
@Documented
public @interface Module {
  /** Further modules whose bindings this module brings in. */
  Class<?>[] includes() default {};
}
