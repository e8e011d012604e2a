/*
 * Retained at runtime. Its only member, version, defaults to 1, and the SQL itself is the
 * annotated field's value.
 */
package com.renvozo.meitupic.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a static String field holding extra SQL run after the table is created or upgraded to
 * the given version.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ExtraColumn {
    int version() default 1;
}
