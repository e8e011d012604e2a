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

    /**
     * Uniform scale of a matrix without skew.
     */
    public static float getScale(android.graphics.Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        return (float) Math.hypot(v[android.graphics.Matrix.MSCALE_X], v[android.graphics.Matrix.MSKEW_Y]);
    }

    /**
     * Rotation of a matrix in degrees, in (-180, 180].
     */
    public static float getRotation(android.graphics.Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        return (float) Math.toDegrees(Math.atan2(v[android.graphics.Matrix.MSKEW_Y], v[android.graphics.Matrix.MSCALE_X]));
    }

    /**
     * Maps an angle in degrees into [0, 360).
     */
    public static float normalizeAngle(float degrees) {
        float a = degrees % 360f;
        return a < 0 ? a + 360f : a;
    }

    /**
     * True when the angle is a whole turn (0, 360, -360...) within a small tolerance.
     */
    public static boolean isZeroAngle(float degrees) {
        float a = normalizeAngle(degrees);
        return a < ZERO_ANGLE_TOLERANCE || 360f - a < ZERO_ANGLE_TOLERANCE;
    }

    private static final float ZERO_ANGLE_TOLERANCE = 0.01f;
}
