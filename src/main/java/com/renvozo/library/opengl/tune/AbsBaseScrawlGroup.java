/*
 * Base class for scrawl groups that turns touch input into brush strokes and drives an on-screen
 * magnifier on top of the framebuffer group of its base class. onTouchDraw keeps the last three
 * touch points and joins them with a quadratic curve through their midpoints. It stamps one brush
 * quad per step and builds vertex, texture-coordinate and index arrays, which go to the subclass's
 * setIndices on the GL thread. onTouchMove moves a MagnifierFrameView away from the finger, points
 * a window of fbo 0's texture at the touch point, and drawMagnifier draws that window inside the
 * frame. Other methods queue GL tasks that copy or clear fbos tracked by an FboStack, load a
 * bitmap into fbo 1, or draw the input and fbo 1 through scrawlTune into fbo 0.
 */
package com.renvozo.library.opengl.tune;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.widget.RelativeLayout;

import com.renvozo.library.opengl.config.RenderConfig;
import com.renvozo.library.opengl.listener.TouchPoint;
import com.renvozo.library.opengl.stack.FboStack;
import com.renvozo.library.opengl.utils.TextureUtils;
import com.renvozo.library.opengl.widget.MagnifierFrameView;
import com.renvozo.library.util.display.DensityUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public abstract class AbsBaseScrawlGroup extends BaseTuneGroup {
    protected ScrawlMode scrawlMode = ScrawlMode.SCRAWL_SEVERE;
    /**
     * Stroke quad buffers with 8 floats per quad, replaced on the GL thread by drawCurveStroke for
     * each curve segment.
     */
    protected FloatBuffer strokeVertices;
    protected FloatBuffer strokeTexCoords;
    /**
     * Texture names, 0 until loaded; released in onRelease and before each reload.
     */
    protected int coverTexture = 0;
    protected int bitmapTexture = 0;
    protected FboStack fboStack;
    /**
     * Child tunes stay null until initBlurTune or initScrawlTune runs; setMatrix and drawBlurArea
     * check blurTune, and setScrawlSize checks scrawlTune before renderScrawl uses it.
     */
    protected ScrawlAreaTune blurTune;
    protected MixProgressTune scrawlTune;

    /**
     * Sliding window of at most three recent touch points in model coordinates; onTouchDraw drops
     * the oldest before adding a fourth.
     */
    private List<PointF> touchPoints = new ArrayList<PointF>(3);

    private int type = 0;
    /**
     * Brush width in device units; divided by brushScale it gives brushSize, which fillQuad uses
     * as the half-width of each stamped quad.
     */
    private float brushWidth = 0.06666667f;
    private float brushScale = 1.0f;
    private float brushSize = brushWidth;

    // magnifier
    private boolean magnifierLeft = true;
    /**
     * Magnifier buffers of 8 floats each, allocated only by setMagnifierView and rewritten in
     * place by updateMagnifierVertices and updateMagnifierTexCoords.
     */
    protected FloatBuffer magnifierVertexBuffer;
    protected FloatBuffer magnifierTexCoordBuffer;
    private float[] magnifierVertices = new float[8];
    private float[] magnifierTexCoords = new float[8];
    /**
     * How far the magnified window had to be pushed back inside the texture, converted to pixels
     * at the end of updateMagnifierTexCoords and passed to magnifierView.show.
     */
    private float edgeOffsetX;
    private float edgeOffsetY;
    /**
     * Set by the first updateMagnifierSide call, which lays the frame out on the left once.
     */
    private boolean layoutInitialized = false;
    private MagnifierFrameView magnifierView;
    private RelativeLayout.LayoutParams magnifierLayoutParams;
    /**
     * Frame size, paddings and stroke as fractions of screen width, set by setFrameParams.
     */
    private float frameWidth;
    private float framePaddingTop;
    private float framePaddingLeft;
    private float frameStrokeWidth;

    /**
     * initGroup queues the copy of the input texture into fbo 0, so the copy runs at the next
     * draw.
     */
    public AbsBaseScrawlGroup(Context context, int textureCount, int extraTextureCount, int type) {
        super(context, "texture_v", "texture_f", textureCount, extraTextureCount);
        this.type = type;
        initGroup();
    }

    /**
     * Also passes the matrix to blurTune when it exists, because the base version updates only
     * textureTune.
     */
    @Override
    public void setMatrix(final float[] texMatrix) {
        super.setMatrix(texMatrix);
        if(blurTune != null) {
            blurTune.setMatrix(texMatrix);
        }
    }

    /**
     * The base release deletes the fbos and releases the children before the two loaded textures
     * are freed here.
     */
    @Override
    protected void onRelease() {
        super.onRelease();
        TextureUtils.releaseTexture(bitmapTexture);
        TextureUtils.releaseTexture(coverTexture);
    }

    // true while the magnified area fits inside the texture
    private boolean isWithinBounds() {
        // Both sizes are fractions of the texture, so a window larger than 1 cannot fit; when this
        // returns false, onTouchMove and drawMagnifier do nothing.
        return !(computeMagnifierWidth() > 1 || computeMagnifierHeight() > 1);
    }

    /**
     * Inner frame width scaled by scaleY and shrunk by brushScale; for example, frame 0.3, stroke
     * 0.01, scaleY 1 and brushScale 2 give (0.3 - 0.02) * 1 / 2 = 0.14.
     */
    private float computeMagnifierWidth() {
        return (frameWidth - frameStrokeWidth * 2) * scaleY / brushScale;
    }

    /**
     * Scales the width by the canvas aspect offsetX / offsetY; width 0.14 on a 1000 by 500 canvas
     * gives 0.28.
     */
    private float computeMagnifierHeight() {
        return computeMagnifierWidth() * offsetX / offsetY;
    }

    private PointF midpoint(PointF p1, PointF p2) {
        return new PointF((p1.x + p2.x) / 2.0f, (p1.y + p2.y) / 2.0f);
    }

    /**
     * Subclasses draw the contents of fbo srcFbo; renderCurrentFbo calls this as a pre-draw task
     * with the stack's current index.
     */
    protected abstract void renderToFbo(int srcFbo);

    // render to fbo0
    private void renderScrawl() {
        // Pre-draw task that redraws fbo 0 from the input texture and fbo 1's texture, using
        // scrawlTune's current progress.
        addPreDrawTask(new Runnable() {
            @Override
            public void run() {
                bindFbo(0);
                scrawlTune.draw(inputTextureId, textures[1], defaultVertexBuffer, defaultTexCoordBuffer);
            }
        });
    }

    /**
     * Works in screen pixels and flips the frame to the other side when the finger enters its box.
     * With the frame on the left at margin 21, width 324 and bottom 345, a touch at (100, 200) is
     * inside, so the frame moves right. On the right it moves back once x passes its left margin
     * while y is above its bottom.
     */
    private void updateMagnifierSide(float x, float y) {
        if (magnifierView == null) {
            return;
        }
        // Cached once; layoutMagnifier edits and reassigns this same object.
        if (magnifierLayoutParams == null) {
            magnifierLayoutParams = (RelativeLayout.LayoutParams) magnifierView.getLayoutParams();
        }
        if (!layoutInitialized) {
            magnifierLeft = true;
            layoutMagnifier(magnifierLeft);
            layoutInitialized = true;
        }
        int leftMargin = magnifierLayoutParams.leftMargin;
        int totalWidth = magnifierLayoutParams.width;
        int leftX = magnifierLayoutParams.leftMargin + totalWidth;
        int bottomY = magnifierLayoutParams.height + magnifierLayoutParams.topMargin;
        if (magnifierLeft && x < leftX && y < bottomY) {
            magnifierLeft = false;
            layoutMagnifier(magnifierLeft);
        } else if (!magnifierLeft && x > leftMargin && y < bottomY) {
            magnifierLeft = true;
            layoutMagnifier(magnifierLeft);
        }
    }

    /**
     * Draws fbo 0's texture, through the window set by updateMagnifierTexCoords, into the
     * on-screen frame quad.
     */
    private void drawMagnifier() {
        if (magnifierView == null || !isWithinBounds()) {
            return;
        }
        resetViewport();
        textureTune.draw(textures[0], magnifierVertexBuffer, magnifierTexCoordBuffer, true);
    }

    // quadratic curve from p1 to p2 with p3 as control point
    private void drawCurveStroke(PointF p1, PointF p2, PointF p3, GLSurfaceView glSurfaceView) {
        // Takes five steps per brush size of travel on the larger axis, with y scaled by offsetY /
        // offsetX. For example, dx 0.2, dy 0.1, brushSize 0.05 and aspect 2 give 20 and 20, so 20
        // quads; a zero-length segment still gets 1.
        final int subDivisionCount = (int) ((p2.x - p1.x) / brushSize * 5);
        final int subDivisionCount2 = (int) ((p2.y - p1.y) / brushSize * offsetY / offsetX * 5);
        int count = Math.max(Math.max(Math.abs(subDivisionCount), Math.abs(subDivisionCount2)), 1);
        final float[] finalVertices = new float[8 * count];
        final float[] finalTexCoords = new float[8 * count];
        // t runs from 0 to (count - 1) / count and never reaches 1, so the end point is stamped by
        // the next segment, which starts at the same midpoint.
        float t = 0;
        for (int i = 0; i < count; ++i) {
            t = ((float) i / (float) count);
            // Quadratic Bezier from p1 to p2 with p3 as the control point.
            float resX = (1 - t) * (1 - t) * p1.x + 2 * (1 - t) * t * p3.x + t * t * p2.x;
            float resY = (1 - t) * (1 - t) * p1.y + 2 * (1 - t) * t * p3.y + t * t * p2.y;
            fillQuad(finalVertices, finalTexCoords, resX, resY, i * 8);
        }
        // Two triangles per quad, (0, 1, 2) and (1, 3, 2), offset by 4 vertices for each quad to
        // match fillQuad's vertex order.
        final short[] finalIndices = new short[6 * count];
        for (int i = 0; i < count; ++i) {
            finalIndices[i * 6] = (short) (i * 4);
            finalIndices[i * 6 + 1] = (short) (i * 4 + 1);
            finalIndices[i * 6 + 2] = (short) (i * 4 + 2);
            finalIndices[i * 6 + 3] = (short) (i * 4 + 1);
            finalIndices[i * 6 + 4] = (short) (i * 4 + 3);
            finalIndices[i * 6 + 5] = (short) (i * 4 + 2);
        }
        // The runnable captures the final arrays, so the fields and setIndices change only on the
        // GL thread; when glSurfaceView is null nothing is stored.
        if (glSurfaceView != null) {
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    strokeVertices = ByteBuffer.allocateDirect(finalVertices.length * 4)
                            .order(ByteOrder.nativeOrder())
                            .asFloatBuffer();
                    strokeVertices.put(finalVertices).position(0);

                    strokeTexCoords = ByteBuffer.allocateDirect(finalTexCoords.length * 4)
                            .order(ByteOrder.nativeOrder())
                            .asFloatBuffer();
                    strokeTexCoords.put(finalTexCoords).position(0);

                    setIndices(finalIndices);
                }
            });
        }
    }

    /**
     * Writes a quad centred on the point mapped by scaleY and scaleX, with y negated, in the order
     * top-left, top-right, bottom-left, bottom-right. The half-height brushSize * offsetX /
     * offsetY makes the quad span equal pixel counts in an offsetX by offsetY viewport. Each quad
     * maps the whole 0..1 texture with v = 1 on top.
     */
    private void fillQuad(float[] finalVertices, float[] finalTexCoords, float x, float y, final int offset) {
        float modelX = x * scaleY;
        float modelY = y * scaleX;
        finalVertices[offset] = modelX - brushSize;
        finalVertices[offset + 1] = brushSize * offsetX / offsetY - modelY;
        finalVertices[offset + 2] = modelX + brushSize;
        finalVertices[offset + 3] = brushSize * offsetX / offsetY - modelY;
        finalVertices[offset + 4] = modelX - brushSize;
        finalVertices[offset + 5] = -modelY - brushSize * offsetX / offsetY;
        finalVertices[offset + 6] = modelX + brushSize;
        finalVertices[offset + 7] = -modelY - brushSize * offsetX / offsetY;

        finalTexCoords[offset] = 0.0f;
        finalTexCoords[offset + 1] = 1.0f;
        finalTexCoords[offset + 2] = 1.0f;
        finalTexCoords[offset + 3] = 1.0f;
        finalTexCoords[offset + 4] = 0.0f;
        finalTexCoords[offset + 5] = 0.0f;
        finalTexCoords[offset + 6] = 1.0f;
        finalTexCoords[offset + 7] = 0.0f;
    }

    /**
     * Maps the model point into 0..1 texture space, so baseX 0.4 with scaleY 1 gives (0.4 + 1) / 2
     * = 0.7. A window of the magnifier size is then placed around that point, with v flipped.
     */
    private void updateMagnifierTexCoords(float baseX, float baseY) {
        float x = (baseX * scaleY + 1) / 2;
        float y = (baseY * scaleX + 1) / 2;
        float width = computeMagnifierWidth();
        float height = computeMagnifierHeight();
        magnifierTexCoords[0] = x - width / 2;
        magnifierTexCoords[1] = 1 -(y - height / 2);
        magnifierTexCoords[2] = x + width / 2;
        magnifierTexCoords[3] = 1 -(y - height / 2);
        magnifierTexCoords[4] = x - width / 2;
        magnifierTexCoords[5] = 1 -(y + height / 2);
        magnifierTexCoords[6] = x + width / 2;
        magnifierTexCoords[7] = 1 -(y + height / 2);

        // edge-bound
        edgeOffsetX = 0.0f;
        edgeOffsetY = 0.0f;
        // Each clamp slides the window back inside 0..1 without resizing it and keeps the
        // overshoot; a left edge of -0.05 with width 0.14 becomes 0..0.14 with edgeOffsetX =
        // -0.05.
        if (magnifierTexCoords[0] < 0.0f) {
            edgeOffsetX = magnifierTexCoords[0];
            magnifierTexCoords[0] = 0.0f;
            magnifierTexCoords[4] = 0.0f;
            magnifierTexCoords[2] = width;
            magnifierTexCoords[6] = width;
        }
        if (magnifierTexCoords[1] > 1.0f) {
            edgeOffsetY = magnifierTexCoords[1] - 1;
            magnifierTexCoords[1] = 1.0f;
            magnifierTexCoords[3] = 1.0f;
            magnifierTexCoords[5] = 1.0f - height;
            magnifierTexCoords[7] = 1.0f - height;
        }
        if (magnifierTexCoords[6] > 1.0f) {
            edgeOffsetX = magnifierTexCoords[6] - 1;
            magnifierTexCoords[6] = 1.0f;
            magnifierTexCoords[2] = 1.0f;
            magnifierTexCoords[0] = 1.0f - width;
            magnifierTexCoords[4] = 1.0f - width;
        }
        if (magnifierTexCoords[7] < 0.0f) {
            edgeOffsetY = magnifierTexCoords[7];
            magnifierTexCoords[7] = 0.0f;
            magnifierTexCoords[5] = 0.0f;
            magnifierTexCoords[1] = height;
            magnifierTexCoords[3] = height;
        }
        // When the canvas aspect exceeds the image's, both offsets are scaled from inputWidth;
        // otherwise they are scaled from inputHeight. Both are also multiplied by brushScale.
        float canvasRatio = offsetX / (float) offsetY;
        float imageRatio = inputWidth / (float) inputHeight;
        if (canvasRatio > imageRatio) {
            edgeOffsetX = edgeOffsetX * inputWidth * brushScale;
            edgeOffsetY = edgeOffsetY * inputWidth / canvasRatio * brushScale;
        } else {
            edgeOffsetX = canvasRatio * (edgeOffsetX * inputHeight) * brushScale;
            edgeOffsetY = edgeOffsetY * inputHeight * brushScale;
        }

        magnifierTexCoordBuffer.clear();
        magnifierTexCoordBuffer.put(magnifierTexCoords).position(0);
    }

    /**
     * Margins are fractions times screen width, and on the right side the padding is mirrored. For
     * example, screen 1080, frame 0.3 and padding 0.02 give a 324 px square at left margin 21, or
     * at 1080 - 324 - 21 = 735.
     */
    private void layoutMagnifier(boolean left) {
        if (magnifierView == null) {
            return;
        }
        int screenWidth = DensityUtils.getScreenWidth();
        if (magnifierLayoutParams == null) {
            magnifierLayoutParams = (RelativeLayout.LayoutParams) magnifierView.getLayoutParams();
        }
        int frameSize = (int) (frameWidth * screenWidth);
        int paddingLeft = (int) (framePaddingLeft * screenWidth);
        int paddingTop = (int) (framePaddingTop * screenWidth);
        if (left) {
            magnifierLayoutParams.topMargin = paddingTop;
            magnifierLayoutParams.leftMargin = paddingLeft;
        } else {
            magnifierLayoutParams.topMargin = paddingTop;
            magnifierLayoutParams.leftMargin = screenWidth - frameSize - paddingLeft;
        }
        magnifierLayoutParams.width = frameSize;
        magnifierLayoutParams.height = frameSize;
        magnifierView.setLayoutParams(magnifierLayoutParams);
    }

    /**
     * Has no effect until initScrawlTune has run.
     */
    public void setScrawlSize(float scrawlSize) {
        if (scrawlTune != null) {
            scrawlTune.setProgress(scrawlSize);
            renderScrawl();
        }
    }

    /**
     * Pixel values are stored as fractions of screen width, which layoutMagnifier turns back into
     * pixels and updateMagnifierVertices into device coordinates.
     */
    public void setFrameParams(float frameWidth, float pdLeft, float pdTop, float frameStrokeWidth) {
        this.frameWidth = frameWidth / DensityUtils.getScreenWidth();
        framePaddingLeft = pdLeft / DensityUtils.getScreenWidth();
        framePaddingTop = pdTop / DensityUtils.getScreenWidth();
        this.frameStrokeWidth = frameStrokeWidth / DensityUtils.getScreenWidth();
    }

    /**
     * Runs as a draw task so the GL context is current; the old texture is released before the new
     * one loads.
     */
    public void loadCoverTexture(final Context context) {
        addDrawTask(new Runnable() {
            @Override
            public void run() {
                coverTexture = TextureUtils.releaseTexture(coverTexture);
                coverTexture = TextureUtils.loadTextureFromAssets("openglimagelib_texture/cover", context.getAssets());
            }
        });
    }

    /**
     * Null or recycled bitmaps are dropped at once; otherwise, at the next draw, the texture is
     * replaced and copied into fbo 1.
     */
    public void loadBitmapTexture(final Bitmap bitmap, final boolean isRecycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        addDrawTask(new Runnable() {
            @Override
            public void run() {
                bitmapTexture = TextureUtils.releaseTexture(bitmapTexture);
                bitmapTexture = TextureUtils.loadTextureFromBitmap(bitmap, isRecycle);
                drawBitmapTexture();
            }
        });
    }

    public enum ScrawlMode {
        NONE,
        ERASER,
        SCRAWL_MILD,
        SCRAWL_SEVERE,
        R_CHANNEL_SCRAWL,
        G_CHANNEL_SCRAWL;
    }

    /**
     * Only queues magnifierView.hide on the GL thread; glSurfaceView must be non-null whenever a
     * magnifier is set.
     */
    public void updateMagnifier(GLSurfaceView glSurfaceView) {
        if(magnifierView != null){
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    magnifierView.hide();
                }
            });
        }
    }

    /**
     * The first point draws nothing. With two points, the curve runs from the first point to their
     * midpoint with the control on that line, which gives a straight segment. After that, each
     * curve joins the midpoints of consecutive pairs with the middle point as control, so the
     * segments meet end to end.
     */
    public void onTouchDraw(final TouchPoint touchPoint, GLSurfaceView glSurfaceView) {
        PointF currentPoint = new PointF(touchPoint.getModelX(), touchPoint.getModelY());
        if (touchPoints.size() == 3) {
            touchPoints.remove(0);
        }
        touchPoints.add(currentPoint);
        if (touchPoints.size() == 2) {
            PointF p1 = touchPoints.get(0);
            PointF p2 = midpoint(touchPoints.get(0), touchPoints.get(1));
            PointF p3 = midpoint(p1, p2);
            drawCurveStroke(p1, p2, p3, glSurfaceView);
         } else if (touchPoints.size() > 2) {
            PointF p1 = midpoint(touchPoints.get(0), touchPoints.get(1));
            PointF p2 = midpoint(touchPoints.get(1), touchPoints.get(2));
            PointF p3 = touchPoints.get(1);
            drawCurveStroke(p1, p2, p3, glSurfaceView);
        }
    }

    public void setFboStack(FboStack fboStack) {
        this.fboStack = fboStack;
    }

    /**
     * Allocates the two magnifier buffers and reads the frame geometry from the view.
     */
    public void setMagnifierView(MagnifierFrameView magnifier) {
        magnifierView = magnifier;
        if (magnifierView != null) {
            magnifierVertexBuffer = ByteBuffer.allocateDirect(4 * 8)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            magnifierTexCoordBuffer = ByteBuffer.allocateDirect(4 * 8)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            setFrameParams(magnifierView.getFrameWidth(), magnifierView.getFramePaddingLeft(),
                    magnifierView.getFramePaddingTop(), magnifierView.getFrameStrokeWidth());
        }
    }

    /**
     * Both indices are read at call time, not when the task runs. Without clear, the current fbo's
     * texture is copied into the next fbo; with clear, the next fbo is cleared instead.
     */
    public void renderFrame(boolean clear) {
        // a current index of -1 means the stack holds no fbo
        final int nextFbo = fboStack.getNextFboIndex();
        final int currentFbo = fboStack.getCurrentFboIndex();
        final boolean needClear = clear;
        addPreDrawTask(new Runnable() {
            @Override
            public void run() {
                if (-1 == currentFbo) {
                    clearScrawl();
                } else {
                    if (needClear) {
                        clearFbos(new int[]{nextFbo});
                    } else {
                        bindFbo(nextFbo);
                        textureTune.draw(textures[currentFbo], defaultVertexBuffer, defaultTexCoordBuffer, true);
                    }
                }
            }
        });
    }

    // clear all the fbos in array
    protected void clearFbos(final int... fbos) {
        // Clears each listed fbo to opaque black, then restores the RenderConfig background as the
        // clear colour; an empty array changes nothing.
        if (fbos != null) {
            for (int fbo : fbos) {
                bindFbo(fbo);
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            if (fbos.length != 0) {
                GLES20.glClearColor(RenderConfig.bgRed,
                        RenderConfig.bgGreen,
                        RenderConfig.bgBlue,
                        1.0f);
            }
        }
    }

    /**
     * Receives two triangles per stroke quad, on the GL thread, right after strokeVertices and
     * strokeTexCoords are replaced.
     */
    protected abstract void setIndices(short[] finalIndices);

    /**
     * Converts pixels to device units (doubled, because that range is 2 wide) and widens the
     * result by 1.25. For example, 54 px on a 1080 px screen gives 0.1 * 1.25 = 0.125, and
     * brushSize is that value over brushScale.
     */
    public void setBrushWidth(float brushWidth) {
        this.brushWidth = (brushWidth / DensityUtils.getScreenWidth() * 2.0f) * 1.25f;
        brushSize = this.brushWidth / brushScale;
    }

    /**
     * Does nothing unless a surface and a magnifier are set, the window fits and the mode is
     * SHOW_SCRAWL. The frame side is chosen on the calling thread; the window and the quad are
     * updated on the GL thread.
     */
    public void onTouchMove(final TouchPoint touchPoint, GLSurfaceView glSurfaceView) {
        if (glSurfaceView == null || magnifierView == null || !isWithinBounds() || !(showMode == ShowMode.SHOW_SCRAWL)) {
            return;
        }
        updateMagnifierSide(touchPoint.getScreenX(), touchPoint.getScreenY());
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                updateMagnifierTexCoords(touchPoint.getModelX(), touchPoint.getModelY());
                updateMagnifierVertices(magnifierLeft);
                magnifierView.show(edgeOffsetX, edgeOffsetY);
            }
        });
    }

    /**
     * Builds the inner frame quad in device coordinates, in the order bottom-left, bottom-right,
     * top-left, top-right. Sizes and paddings are doubled from screen fractions, vertical values
     * are scaled by inputWidth / inputHeight, and each edge is inset by the stroke.
     */
    public void updateMagnifierVertices(boolean left) {
        float frameWidth = 2 * this.frameWidth;
        float frameHeight = frameWidth * inputWidth / inputHeight;
        float paddingLeft = 2 * framePaddingLeft;
        float paddingTop = 2 * framePaddingTop * inputWidth / inputHeight;
        float strokeWidth = frameStrokeWidth;
        float strokeHeight = frameStrokeWidth * inputWidth / inputHeight;
        if (left) {
            magnifierVertices[0] = -1.0f + paddingLeft + strokeWidth;
            magnifierVertices[1] = 1.0f - frameHeight - paddingTop + strokeHeight;
            magnifierVertices[2] = -1.0f + frameWidth + paddingLeft - strokeWidth;
            magnifierVertices[3] = 1.0f - frameHeight - paddingTop + strokeHeight;
            magnifierVertices[4] = -1.0f + paddingLeft + strokeWidth;
            magnifierVertices[5] = 1.0f - paddingTop - strokeHeight;
            magnifierVertices[6] = frameWidth - 1.0f + paddingLeft - strokeWidth;
            magnifierVertices[7] = 1.0f - paddingTop - strokeHeight;
        } else {
            magnifierVertices[0] = 1.0f - frameWidth - paddingLeft + strokeWidth;
            magnifierVertices[1] = 1.0f - frameHeight - paddingTop + strokeHeight;
            magnifierVertices[2] = 1.0f - paddingLeft - strokeWidth;
            magnifierVertices[3] = 1.0f - frameHeight - paddingTop + strokeHeight;
            magnifierVertices[4] = 1.0f - frameWidth - paddingLeft + strokeWidth;
            magnifierVertices[5] = 1.0f - paddingTop - strokeHeight;
            magnifierVertices[6] = 1.0f - paddingLeft - strokeWidth;
            magnifierVertices[7] = 1.0f - paddingTop - strokeHeight;

        }
        magnifierVertexBuffer.clear();
        magnifierVertexBuffer.put(magnifierVertices).position(0);
        // Keeps the field in step with the side just built.
        magnifierLeft = left;
    }

    /**
     * A larger scale gives a smaller brushSize and a smaller magnified window.
     */
    public void setBrushScale(float scale) {
        brushScale = scale;
        brushSize = brushWidth / scale;
    }

    /**
     * Registered as children so they receive init, size, transform, program cache and release from
     * the base class.
     */
    public void initBlurTune() {
        blurTune = new ScrawlAreaTune(context);
        addChild(blurTune);
    }

    public void initScrawlTune() {
        scrawlTune = new MixProgressTune(context);
        addChild(scrawlTune);
    }

    public int getGroupType() {
        return type;
    }

    /**
     * Pre-draw task that copies the input texture into fbo 0.
     */
    public void drawMagnifierFrame() {
        addPreDrawTask(new Runnable() {
            @Override
            public void run() {
                bindFbo(0);
                textureTune.draw(inputTextureId, defaultVertexBuffer, defaultTexCoordBuffer, true);
            }
        });
    }

    /**
     * The index is checked and captured now; an invalid index queues nothing.
     */
    public void renderCurrentFbo() {
        final int currentFbo = fboStack.getCurrentFboIndex();
        if (!isValidFbo(currentFbo)) {
            return;
        }
        addPreDrawTask(new Runnable() {
            @Override
            public void run() {
                renderToFbo(currentFbo);
            }
        });
    }

    /**
     * Both scrawl modes draw the overlay and then the magnifier; SHOW_REDRAW and any other mode
     * fall through to drawResult.
     */
    protected void drawByShowMode() {
        if (showMode == ShowMode.SHOW_SCRAWL || showMode == ShowMode.SHOW_BLUR_AREA_AND_SCRAWL) {
            drawScrawlOverlay();
            drawMagnifier();
        } else if (showMode == ShowMode.SHOW_ORI) {
            drawOriginal();
        } else if (showMode == ShowMode.SHOW_BLUR_AREA) {
            drawBlurArea();
        } else {
            drawResult();
        }
    }

    @Override
    protected void drawOriginal() {
        resetViewport();
        textureTune.draw(inputTextureId, inputVertexBuffer, inputTexCoordBuffer);
    }

    /**
     * Fills fbo 1 with bitmapTexture; renderScrawl reads fbo 1 as scrawlTune's second input.
     */
    protected void drawBitmapTexture() {
        bindFbo(1);
        textureTune.draw(bitmapTexture, defaultVertexBuffer, defaultTexCoordBuffer, true);
    }

    protected abstract void drawScrawlOverlay();

    /**
     * Draws fbo 0 and the current stack fbo through blurTune to the screen, or only fbo 0 when the
     * stack index is invalid.
     */
    protected void drawBlurArea() {
        if (blurTune == null) {
            return;
        }
        int currentFbo = fboStack.getCurrentFboIndex();
        if (isValidFbo(currentFbo)) {
            resetViewport();
            blurTune.draw(textures[0], textures[currentFbo], inputVertexBuffer, inputTexCoordBuffer);
        } else {
            drawResult();
        }
    }


    /**
     * Only SHOW_BLUR_AREA_AND_SCRAWL takes the blur path.
     */
    protected void drawBlurAreaAndScrawl() {
        if (showMode == ShowMode.SHOW_BLUR_AREA_AND_SCRAWL) {
            drawBlurArea();
        } else {
            drawResult();
        }
    }

    /**
     * Empties the point window so the next stroke does not curve from the previous stroke's last
     * points.
     */
    public void clearTouchPoints(){
        touchPoints.clear();
    }

    protected abstract void clearScrawl();
}
