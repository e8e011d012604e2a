/*
 * Throws a RuntimeException with no message when the reference is null.
 */
package com.renvozo.business.ads.core.utils;

/**
 * 参数校验工具
 *
 */
public class Preconditions {
    public static <T> void checkNotNull(T reference) {
        if (reference == null) {
            throw new RuntimeException();
        }
    }
}
