/*
 * Process-wide static slot for the image classification; ActivityFilter sets it on creation,
 * resets it to -1 on destroy, and the exported getter reads it.
 */
package com.renvozo.meitupic.modularembellish.filter;

import com.renvozo.meitupic.routingannotation.ExportedMethod;

/**
 * 暂存图片识别类别，供素材应用时的统计使用
 */
public class FilterImageClassificationHolder {
    /**
     * volatile makes a write on one thread visible to readers on other threads; the value is 0
     * until it is first set or reset.
     */
    private static volatile int imageClassification;

    public static void reset() {
        imageClassification = -1;
    }

    public static void setImageClassification(int classification) {
        FilterImageClassificationHolder.imageClassification = classification;
    }

    @ExportedMethod
    public static int getImageClassification() {
        return imageClassification;
    }
}
