/*
 * Retained at runtime so schema code can read the values by reflection. Unset optional members
 * default to empty strings, false and version 1.
 */
package com.renvozo.meitupic.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field as a table column: its name, SQL default, primary key, the key it is read from in
 * server JSON, the projection expression, and the database version that added it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DBColumn {
    String name();

    String defaultValue() default "";

    boolean primaryKey() default false;

    String jsonKey() default "";

    String projection() default "";

    int version() default 1;
}
