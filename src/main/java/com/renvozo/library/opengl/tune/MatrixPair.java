/*
 * Holds two public float arrays with getters; nothing here sets or checks them.
 */
package com.renvozo.library.opengl.tune;

public class MatrixPair {
    public float[] matrixA;
    public float[] matrixB;

    public float[] getMatrixA() {
        return matrixA;
    }

    public float[] getMatrixB() {
        return matrixB;
    }
}
