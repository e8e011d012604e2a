/*
 * Fetches the current image classification from a static method found by reflection, falling back
 * to 0 on any failure, which callers cannot tell apart from a real 0.
 */
package com.renvozo.meitupic.bridge;

import java.lang.reflect.Method;

public class ImageClassifier {
    public static int getImageClassification() {
        try {
            Method method = Class.forName("com.renvozo.meitupic.modularembellish.filter.FilterImageClassificationHolder").getMethod("getImageClassification", new Class[0]);
            method.setAccessible(true);
            return ((Integer) method.invoke(null, new Object[0])).intValue();
        } catch (Exception ignore) {
        }
        return 0;
    }
}
