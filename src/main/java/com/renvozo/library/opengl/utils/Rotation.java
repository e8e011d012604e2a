/*
 * Enumerates texture rotations; NORMAL is the only constant.
 */
package com.renvozo.library.opengl.utils;

/**
 * Rotation of a texture on its quad.
 */
public enum Rotation {
    NORMAL
}
