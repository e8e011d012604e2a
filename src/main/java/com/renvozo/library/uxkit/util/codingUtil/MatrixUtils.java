package com.renvozo.library.uxkit.util.codingUtil;

public class MatrixUtils {

    /**
     * 获取X轴的预览变换系数
     */
    public static float getScaleX(float[] matrix) {
        // Indices follow a 4x4 column-major float matrix as used by OpenGL: 0 and 5 are X and Y
        // scale, 12 and 13 are X and Y translation. The array must hold at least 14 values.
        return matrix[0];
    }

    /**
     * 设置X轴的预览变换系数
     *
     * @param scale x轴的预览变换系数
     * @see #getScaleX(float[])
     */
    public static void setScaleX(float[] matrix, float scale) {
        matrix[0] = scale;
    }

    /**
     * 获取X轴的预览变换系数中的偏移量
     */
    public static float getTranslateX(float[] matrix) {
        return matrix[12];
    }

    /**
     * 设置Y轴的预览变换系数
     *
     * @param scale y轴的预览变换系数
     */
    public static void setScaleY(float[] matrix, float scale) {
        matrix[5] = scale;
    }

    /**
     * 获取Y轴的预览变换系数中的偏移量
     */
    public static float getTranslateY(float[] matrix) {
        return matrix[13];
    }

    /**
     * 设置X轴的预览变换系数中的偏移量
     * @param trans x轴的预览变换系数偏移量
     */
    public static void setTranslateX(float[] matrix, float trans) {
        matrix[12] = trans;
    }

    /**
     * 设置Y轴的预览变换系数中的偏移量
     * @param trans y轴的预览变换系数偏移量
     */
    public static void setTranslateY(float[] matrix, float trans) {
        matrix[13] = trans;
    }
}
