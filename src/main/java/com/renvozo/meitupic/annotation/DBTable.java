/*
 * Retained at runtime for reflective reads. alias defaults to empty, prepend to false and version
 * to 1.
 */
package com.renvozo.meitupic.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class as a database table: its name, the alias used in joins, whether its columns come
 * first in a joined projection, and the database version that added it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DBTable {
    String name();

    String alias() default "";

    boolean prepend() default false;

    int version() default 1;
}
