/*
 * Renders camera frames through a rotation and a crop: draw() takes an external OES texture and
 * draws it for the DoubleBuffer, while drawTo() and drawFrame() draw that buffer's result texture
 * as a plain 2D texture. initialize() must come first, because setSourceSize, prepare, draw and
 * release all dereference the buffer or programs it sets. Orientation, crop rectangle, source size
 * and target size are set independently and take effect only when prepare() recomputes the
 * viewports and coordinate arrays from them.
 */
package com.renvozo.flycamera;

import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

public class TextureRenderer {
    /**
     * Reused one-element holder for the texture name passed to the draw calls.
     */
    int[] textureIds = new int[1];
    private float[] textureCoords, vertexCoords;
    private FaceDetector2 programOes, programTexture, programRender;
    private DoubleBuffer source = null;
    private RectF cropRect = new RectF();
    /**
     * Rotation in degrees; only 0, 90, 180 and 270 are handled, and any other value is logged and
     * leaves the previous layout and arrays in place.
     */
    private int orientation = 90;
    /**
     * Orientation used by the last layout; it starts equal to orientation, so a first prepare at
     * 90 degrees reports no swap.
     */
    private int lastOrientation = orientation;
    private Dimension sourceSize = new Dimension();
    private Dimension targetSize = new Dimension();
    private Viewport drawViewport = new Viewport();
    private Viewport cropViewport = new Viewport();

    public TextureRenderer() {
    }

    /*
        根据方向选择对应的matrix
     */
    private void selectMatrices() {
        // An unknown orientation only logs, leaving the previous coordinate arrays in place, which
        // are null before any valid call.
        switch (orientation) {
            case 0:
                textureCoords = GlConstants.TEXTURE_COORDS_0;
                vertexCoords = GlConstants.VERTEX_COORDS_0;
                break;
            case 90:
                vertexCoords = GlConstants.VERTEX_COORDS_90;
                textureCoords = GlConstants.TEXTURE_COORDS_90;
                break;
            case 180:
                vertexCoords = GlConstants.VERTEX_COORDS_180;
                textureCoords = GlConstants.TEXTURE_COORDS_180;
                break;
            case 270:
                vertexCoords = GlConstants.VERTEX_COORDS_270;
                textureCoords = GlConstants.TEXTURE_COORDS_270;
                break;
            default:
                Log.e("TextureRenderer", "invalid orientation");
        }
    }

    private void applyLayout() {
        int sw = 0, sh = 0;
        // At 90 or 270 degrees the frame is turned, so width and height trade places: a 1920x1080
        // source lays out as 1080 wide and 1920 tall.
        if (orientation == 270 || orientation == 90) {
            sw = sourceSize.height;
            sh = sourceSize.width;
        } else {
            sw = sourceSize.width;
            sh = sourceSize.height;
        }

        float l = 0, r = 0, t = 0, b = 0;
        // Maps the crop rectangle, in 0..1 units, to edges in the rotated layout; at 90 degrees
        // the edges pass through unchanged.
        switch (orientation) {
            case 0:
                l = cropRect.top;
                r = cropRect.bottom;
                t = 1 - cropRect.right;
                b = 1 - cropRect.left;
                break;

            case 90:
                l = cropRect.left;
                r = cropRect.right;
                t = cropRect.top;
                b = cropRect.bottom;
                break;

            case 180:
                l = 1 - cropRect.bottom;
                r = 1 - cropRect.top;
                t = cropRect.left;
                b = cropRect.right;
                break;

            case 270:
                l = 1 - cropRect.right;
                r = 1 - cropRect.left;
                t = 1 - cropRect.bottom;
                b = 1 - cropRect.top;
                break;
            default:
                Log.e("TextureRenderer", "invalid orientation");
                // Returns before touching the buffer or the viewport, so the previous layout stays
                // in effect.
                return;
        }

        // Cropped size in pixels: with sw 1080 and a crop from 0.25 to 0.75, w is 540.
        int w = (int) ((r - l) * sw);
        int h = (int) ((b - t) * sh);
        // A change of orientation since the last layout is passed to the buffer as the swap flag.
        boolean swap = (lastOrientation != orientation);
        if (swap) {
            Log.w("TextureRenderer", "see this log only if using 1:1 resolution and rotating the device");
        }
        lastOrientation = orientation;

        source.setTextureSize(w, h, swap);

        // The viewport keeps the full layout size but is shifted so the crop's left and bottom
        // edges land at the origin; GL counts y from the bottom, hence 1 - b. With l 0.25 and sw
        // 1080, x is -270.
        drawViewport.x = (int) (-l * sw);
        drawViewport.y = -(int) ((1 - b) * sh);
        drawViewport.width = sw;
        drawViewport.height = sh;
    }

    private void updateCropViewport() {
        // Crop region in target pixels, grown by one pixel on every side: a 1000x800 target with
        // crop left 0.1, right 0.9, top 0, bottom 1 gives x 99, y -1, width 802, height 802.
        cropViewport.x = (int) (cropRect.left * targetSize.width) - 1;
        cropViewport.y = (int) ((1f - cropRect.bottom) * targetSize.height) - 1;
        cropViewport.width = (int) (cropRect.width() * targetSize.width) + 2;
        cropViewport.height = (int) (cropRect.height() * targetSize.height) + 2;
    }

    public void release() {
        Log.d("TextureRenderer", "release");
        // The programs are dereferenced without null checks, so this needs a prior initialize(),
        // and drawing afterwards needs initialize() again.
        programOes.release();
        programOes = null;
        programTexture.release();
        programTexture = null;
        programRender.release();
        programRender = null;
        source = null;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setSourceSize(int width, int height) {
        sourceSize.width = width;
        sourceSize.height = height;
        // Dereferences source, so this must follow initialize().
        source.clearSwapPending();
    }

    public void draw(int textureId, float[] transform) {
        // Passes the external texture together with the texture coordinates chosen by prepare()
        // and the caller's transform.
        textureIds[0] = textureId;
        drawViewport.apply();
        programOes.draw(GlConstants.VERTEX_BUFFER, GlConstants.TEXTURE_BUFFER,
                textureIds, GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                source.getFbo2(), textureCoords, transform);

        // When the buffer reports no pending swap, it calls swapBack and repeats the same draw
        // against whatever getFbo2 returns after that call.
        if (!source.isSwapPending()) {
            source.swapBack();
            programOes.draw(GlConstants.VERTEX_BUFFER, GlConstants.TEXTURE_BUFFER,
                    textureIds, GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    source.getFbo2(), textureCoords, transform);
        }
    }

    public void setCropRect(RectF crop) {
        // Copies the four edges, so later changes to the caller's RectF have no effect; the new
        // values apply at the next prepare().
        cropRect.left = crop.left;
        cropRect.right = crop.right;
        cropRect.top = crop.top;
        cropRect.bottom = crop.bottom;
    }

    public void initialize(final DoubleBuffer buffer) {
        Log.d("TextureRenderer", "initialize");
        // Creates the three programs with their type codes and keeps the buffer that later calls
        // read from.
        programOes = new FaceDetector2(0);
        programTexture = new FaceDetector2(1);
        programRender = new FaceDetector2(5);
        this.source = buffer;
    }

    public void drawTo(Viewport viewport) {
        textureIds[0] = source.getResultTexture();
        // A null viewport falls back to the crop viewport computed by prepare(), so prepare() must
        // have run first.
        if (viewport != null) {
            viewport.apply();
        } else {
            cropViewport.apply();
        }
        programTexture.draw(GlConstants.VERTEX_BUFFER, GlConstants.TEXTURE_BUFFER,
                textureIds, GLES20.GL_TEXTURE_2D,
                0, GlConstants.DEFAULT_COORDS, vertexCoords);
    }

    public void drawFrame(boolean intermediate, int textureId, int width, int height, int sensorOrientation) {
        // Covers the whole given surface rather than the crop or draw viewport.
        GLES20.glViewport(0, 0, width, height);

        float[] coords;
        if (intermediate)
            coords = GlConstants.INTERMEDIATE_COORDS;
        else
            coords = GlConstants.DEFAULT_COORDS;

        int textures[] = new int[1];
        // A texture id of 0 selects the buffer's result texture.
        if (textureId == 0)
            textures[0] = source.getResultTexture();
        else
            textures[0] = textureId;
        // Relative rotation between sensor and renderer; adding 360 keeps it non-negative, so
        // sensor 90 with orientation 270 gives 180 and index 2.
        int targetOrientation = (sensorOrientation - orientation + 360) % 360;
        int targetIndex = targetOrientation / 90;
        programTexture.draw(GlConstants.VERTEX_BUFFER, GlConstants.TEXTURE_BUFFER,
                textures, GLES20.GL_TEXTURE_2D,
                0, coords, GlConstants.ROTATION_COORDS[targetIndex]);
    }

    FaceDetector2 getProgramTexture() {
        return programTexture;
    }

    public void setTargetSize(int width, int height) {
        this.targetSize.width = width;
        this.targetSize.height = height;
    }

    FaceDetector2 getProgramRender() {
        return programRender;
    }

    public void prepare() {
        if (source == null) {
            Log.e("TextureRenderer", "not initialized");
            return;
        }

        // A zero-width or zero-height crop, including the initial empty RectF, is treated as the
        // full frame.
        if (cropRect.width() == 0 || cropRect.height() == 0) {
            cropRect.left = 0;
            cropRect.right = 1.0f;
            cropRect.top = 0;
            cropRect.bottom = 1.0f;
        }

        // Layout first, then the crop viewport, then the coordinate arrays that draw() and
        // drawTo() read.
        applyLayout();
        updateCropViewport();
        selectMatrices();
    }

    public float[] getVertexCoords() {
        // Returns the array itself, not a copy; it is null until prepare() has run with a valid
        // orientation.
        return vertexCoords;
    }
}
