/*
 * Runtime-retained field annotation listing the dimensions a field belongs to, so reflection can
 * pick the field for each dimension's digest.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that takes part in the digest of the given dimensions ({@link DigestCalculator}).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface EssencePart {
    String[] dimensions();
}
