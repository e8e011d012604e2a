/*
 * Converts planar I420 to semi-planar NV12 or NV21 by copying the luma plane unchanged and
 * interleaving the two chroma planes into one.
 */
package com.renvozo.media.tools.utils.colors;

import java.nio.ByteBuffer;

/**
 * Converts planar I420 frames (Y plane, U plane, V plane) to the semi-planar layouts: NV12 keeps
 * the chroma pairs in U,V order, NV21 in V,U order.
 */
public class YUVUtils {

    public static boolean I4202NV12(ByteBuffer src, ByteBuffer dst, int width, int height) {
        return interleave(src, dst, width, height, false);
    }

    public static boolean I4202NV21(ByteBuffer src, ByteBuffer dst, int width, int height) {
        return interleave(src, dst, width, height, true);
    }

    private static boolean interleave(ByteBuffer src, ByteBuffer dst, int width, int height, boolean vFirst) {
        // Each chroma plane is a quarter of the luma plane. For example, 640x480 gives ySize
        // 307200, cSize 76800 and a 460800-byte frame.
        int ySize = width * height;
        int cSize = ySize / 4;
        // All access uses absolute indices, so capacity rather than remaining bytes is checked,
        // and buffer positions are neither read nor moved.
        if (width <= 0 || height <= 0 || src.capacity() < ySize + 2 * cSize || dst.capacity() < ySize + 2 * cSize) {
            return false;
        }
        for (int i = 0; i < ySize; i++) {
            dst.put(i, src.get(i));
        }
        for (int i = 0; i < cSize; i++) {
            byte u = src.get(ySize + i);
            byte v = src.get(ySize + cSize + i);
            // Chroma pair i lands at bytes ySize+2i and ySize+2i+1, and vFirst decides whether V
            // or U takes the first of them.
            dst.put(ySize + 2 * i, vFirst ? v : u);
            dst.put(ySize + 2 * i + 1, vFirst ? u : v);
        }
        return true;
    }
}
