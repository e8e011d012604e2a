/*
 * Runtime-retained type annotation naming the digest dimensions a class supports, so reflection
 * can read the list while the program runs.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose digest can be computed for the listed dimensions ({@link DigestCalculator});
 * customized dimensions use a {@link CustomDigest} method.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EssenceEvaluable {
    String[] supportDimensions();

    /**
     * Empty by default, so a class with no customized dimensions lists only supportDimensions.
     */
    String[] customizedDimensions() default {};
}
