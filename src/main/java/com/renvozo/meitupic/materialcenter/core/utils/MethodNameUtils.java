/*
 * Returns a method name read from the current thread's stack trace at a fixed depth of three
 * frames.
 */
package com.renvozo.meitupic.materialcenter.core.utils;

/**
 * 获取方法的名称
 */
public class MethodNameUtils {
    public static String getCurrentMethodName() {
        String methodName = Thread.currentThread().getStackTrace()[3].getMethodName();
        return methodName;
    }
}
