/*
 * Method annotation kept at run time, so reflection can read each marked method's dimension
 * string; dimension has no default and must be given.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that computes the digest of a class for one dimension ({@link DigestCalculator}).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CustomDigest {
    String dimension();
}
