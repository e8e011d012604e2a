/*
 * Copies the non-static, non-final fields declared by declaringClass, private ones included, from
 * one object to another; superclass fields are not visited.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Copies the instance fields declared by one class from an object to another.
 */
public class EntityValueCopyTool {

    public static void copyFields(Object from, Object to, Class<?> declaringClass) {
        for (Field field : declaringClass.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            try {
                // Copies the value or reference as it is, so object fields end up shared; objects
                // that are not instances of declaringClass make get or set throw
                // IllegalArgumentException.
                field.set(to, field.get(from));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
