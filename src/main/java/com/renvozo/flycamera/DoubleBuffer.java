/*
 * Keeps three framebuffers, each paired with a slot of textures, so a render pipeline can draw
 * into one target while reading another. Each slot holds two textures, one at width×height and one
 * transposed, and currentIndex picks the same entry in every slot, so a rotation flips the index
 * instead of reallocating. swapFront trades the first and second framebuffer together with their
 * slots, and swapBack trades the first and third and raises swapPending. A segment-mask texture
 * pair follows the same transposed scheme, and setTextureSize must run before any texture getter
 * because the slot arrays start null.
 */
package com.renvozo.flycamera;

import android.opengl.GLES20;
import android.util.Log;

public class DoubleBuffer {
    private static final String TAG_BUFFER = "FLY_DoubleBuffer";

    private int fbo0 = 0;
    private int fbo1 = 0;
    private int fbo2 = 0;

    private int[] texturesA = null;
    private int[] texturesB = null;
    private int[] texturesC = null;
    private int[] segmentMaskTextures = null;
    private boolean swapPending;
    private int segmentWidth = 0;
    private int segmentHeight = 0;
    /**
     * Which mask texture is live: 0 for the size the mask was first created at, 1 for its
     * transpose, and -1 until the mask exists.
     */
    private int segmentIndex = -1; // 0 or 1

    private int textureWidth = 0;
    private int textureHeight = 0;
    /**
     * Index into every slot: 0 is the width×height texture from the last reallocation, 1 is its
     * transpose, and -1 means no textures exist.
     */
    private int currentIndex = -1; // 0 or 1

    /**
     * Attaches the texture as the only colour target of fbo and logs an incomplete status without
     * throwing; the framebuffer stays bound afterwards.
     */
    private static void attachTexture(int fbo, int textureId) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureId, 0);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.e(TAG_BUFFER, "frame buffer status:"+status);
        }
    }
    /**
     * Throws while any slot still holds textures, so releaseTextures must come first. The ids
     * array is reused: the first call fills index 0 of each slot at width×height, and the second
     * fills index 1 at height×width.
     */
    private void createTextures(int width, int height) {
        Log.d(TAG_BUFFER, "createTexture:"+width+","+height);
        if (texturesA != null || texturesB != null || texturesC != null) {
            throw new RuntimeException("texture already created");
        }

        int ids[] = new int[3];

        texturesA = new int[2];
        texturesB = new int[2];
        texturesC = new int[2];

        GLUtils.genTextures(ids, width, height);
        texturesA[0] = ids[0];
        texturesB[0] = ids[1];
        texturesC[0] = ids[2];

        GLUtils.genTextures(ids, height, width);
        texturesA[1] = ids[0];
        texturesB[1] = ids[1];
        texturesC[1] = ids[2];
    }

    /**
     * setTextureSize calls this only while the mask is null, so a later size change that is not a
     * transpose keeps the mask at its first size.
     */
    private void createSegmentMask(int width, int height) {
        Log.d(TAG_BUFFER, "createSegmentMask:"+width+","+height);
        if (segmentMaskTextures != null) {
            throw new RuntimeException("segment mask already created");
        }

        segmentMaskTextures = new int[2];

        int ids[] = new int[1];


        GLUtils.genTextures(ids, width, height);
        segmentMaskTextures[0] = ids[0];
        GLUtils.genTextures(ids, height, width);
        segmentMaskTextures[1] = ids[0];
    }

    private void releaseTextures() {
        Log.d(TAG_BUFFER, "releaseTexture");
        if (texturesA != null) {
            GLES20.glDeleteTextures(texturesA.length, texturesA, 0);
            texturesA = null;
        }
        if (texturesB != null) {
            GLES20.glDeleteTextures(texturesB.length, texturesB, 0);
            texturesB = null;
        }
        if (texturesC != null) {
            GLES20.glDeleteTextures(texturesC.length, texturesC, 0);
            texturesC = null;
        }
        currentIndex = -1;
        textureWidth = 0;
        textureHeight = 0;
    }

    private void releaseSegmentMask() {
        Log.d(TAG_BUFFER, "releaseSegmentMask");
        if (segmentMaskTextures != null) {
            GLES20.glDeleteTextures(segmentMaskTextures.length, segmentMaskTextures, 0);
            segmentMaskTextures = null;
        }
        segmentWidth = 0;
        segmentHeight = 0;
        segmentIndex = -1;
    }

    private void releaseFbos() {
        Log.d(TAG_BUFFER, "releaseFBO");
        int ids[] = new int[1];
        if (fbo0 != 0) {
            ids[0] = fbo0;
            GLES20.glDeleteFramebuffers(1, ids, 0);
            fbo0 = 0;
        }

        if (fbo1 != 0) {
            ids[0] = fbo1;
            GLES20.glDeleteFramebuffers(1, ids, 0);
            fbo1 = 0;
        }

        if (fbo2 != 0) {
            ids[0] = fbo2;
            GLES20.glDeleteFramebuffers(1, ids, 0);
            fbo2 = 0;
        }
    }

    private void createFbos() {
        Log.d(TAG_BUFFER, "createFBO");
        if (fbo0 != 0 || fbo1 != 0 || fbo2 != 0) {
            throw new RuntimeException("fbo already created");
        }

        int ids[] = new int[3];
        GLES20.glGenFramebuffers(3, ids, 0);
        fbo0 = ids[0];
        fbo1 = ids[1];
        fbo2 = ids[2];
    }

    DoubleBuffer() {
        createFbos();
    }

    /**
     * swapFront and swapBack move each framebuffer together with its slot, so these pairings stay
     * correct after any number of swaps.
     */
    private void attachCurrentTextures() {
        attachTexture(fbo0, texturesA[currentIndex]);
        attachTexture(fbo1, texturesB[currentIndex]);
        attachTexture(fbo2, texturesC[currentIndex]);
    }

    public void release() {
        releaseFbos();
        releaseTextures();
        releaseSegmentMask();
    }

    /**
     * The result slot's texture is promoted to current by swapFront, the current texture changes
     * nothing, and any other id is only logged.
     */
    public void onResultTexture(int textureId) {
        if (textureId == texturesB[currentIndex]) {
            swapFront();
        } else if (textureId == texturesA[currentIndex]) {
            // the current texture is kept
        } else {
            Log.e(TAG_BUFFER, "invalid result texture");
            return;
        }
    }

    /**
     * Example: from 1280×720, a call with 720×1280 flips currentIndex from 0 to 1 and transposes
     * the mask size and index without allocating, while 640×480 frees the textures, reallocates at
     * 640×480 and resets currentIndex to 0. A square size also passes the transpose test, so a
     * forced 720×720 call flips the index. A zero dimension is ignored.
     */
    public void setTextureSize(int width, int height, boolean force) {
        if (width == 0 || height == 0) {
            return;
        }

        if (textureWidth != width || textureHeight != height || force) {
            if (textureWidth == height && textureHeight == width) {
                Log.d(TAG_BUFFER, "swapTexture");
                currentIndex = 1 - currentIndex;
                int temp = segmentWidth;
                segmentWidth = segmentHeight;
                segmentHeight = temp;
                segmentIndex = 1 - segmentIndex;
            } else {
                if (segmentMaskTextures == null) {
                    createSegmentMask(width, height);
                    segmentWidth = width;
                    segmentHeight = height;
                    segmentIndex = 0;
                }
                releaseTextures();
                createTextures(width, height);

                currentIndex = 0;
            }
            // Both branches change which texture each framebuffer targets, so the attachments are
            // redone and any pending back swap is dropped.
            attachCurrentTextures();
            textureWidth = width;
            textureHeight = height;
            swapPending = false;
        }

    }



    /**
     * swapPending stays set until clearSwapPending or a resize clears it.
     */
    public void swapBack() {
        int temp = fbo0;
        fbo0 = fbo2;
        fbo2 = temp;


        int[] texturesTemp = texturesA;
        texturesA = texturesC;
        texturesC = texturesTemp;
        swapPending = true;
    }

    /**
     * The result slot becomes current and the old current slot becomes the next result target.
     */
    public void swapFront() {
        int temp = fbo0;
        fbo0 = fbo1;
        fbo1 = temp;

        int[] texturesTemp = texturesA;
        texturesA = texturesB;
        texturesB = texturesTemp;
    }

    public boolean isSwapPending() {
        return swapPending;
    }

    public void clearSwapPending() {
        swapPending = false;
    }


    public int getFbo0() {
        return fbo0;
    }

    public int getFbo1() {
        return fbo1;
    }

    public int getFbo2() {
        return fbo2;
    }

    /**
     * Valid only after setTextureSize has allocated textures; before that the slot array is null.
     */
    public int getCurrentTexture() {
        return texturesA[currentIndex];
    }


    public int getResultTexture() {
        return texturesB[currentIndex];
    }

    public int getTextureWidth() {
        return textureWidth;
    }

    public int getTextureHeight() {
        return textureHeight;
    }

    public int getSegmentMask() {
        return segmentMaskTextures[segmentIndex];
    }

    public int getSegmentWidth() {
        return segmentWidth;
    }

    public int getSegmentHeight() {
        return segmentHeight;
    }
}
