/*
 * Turns touch input into drawing on a native pen, and runs all pen work on the GL thread through
 * the renderer's queues. Each touch point has its y flipped against the view height before it goes
 * to the pen as a finger down, move or up. Undo, redo, saving, backgrounds and pen setup are each
 * wrapped in a Runnable and queued, so they run in order during a later frame. Pen setup parses an
 * XML config from assets or a file and passes its float buffer and file names to the native init.
 * The flags mIsSingleMode, mIsOperated and mDownTime are shared by the touch handler and the
 * nested scale listener, which pans and zooms only while single mode is off.
 */
package com.renvozo.core.magicpen;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.renvozo.core.magicpen.parser.PEXXmlParser;
import com.renvozo.core.types.NativeBitmap;

import java.io.FileInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class MtPenGLSurfaceView extends GLSurfaceView implements IMtPen {
    /**
     * The same native pen instance the renderer draws each frame, taken from it in initGL, so
     * queued Runnables and frame drawing act on one object.
     */
    private NativeGLMagicPen mMtNativePen;
    private MtPenRenderer mRenderer;

    /**
     * May be null; every use checks first, and calls made from queued Runnables reach it on the GL
     * thread.
     */
    private IMtPenCallback mListener;

    /**
     * Becomes true on the first ACTION_MOVE that draws; this class only ever sets it to true.
     */
    public boolean getIsOperated() {
        return mIsOperated;
    }

    /**
     * True while one finger drives drawing; moves draw only when it is set, and the scale listener
     * ignores gestures while it is set.
     */
    protected boolean mIsSingleMode = false;
    protected boolean mIsProcessing = false;
    protected boolean mIsOperated = false;
    /**
     * Last touch position in view coordinates, with y growing downward; it is flipped only when
     * passed to the pen.
     */
    protected float mDrawPointX = 0;
    protected float mDrawPointY = 0;
    /**
     * Time of the last down or pointer change; moves within 80 ms of it are not drawn.
     */
    protected long mDownTime = 0;
    /**
     * Optional; when set it receives every touch event before this view handles it.
     */
    protected ScaleGestureDetector mScaleGestureDetector = null;

    public MtPenGLSurfaceView(Context context) {
        super(context);
        this.initGL(context);
    }

    public MtPenGLSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.initGL(context);
    }

    private void initGL(Context context) {
        // Requests a GLES 2.0 context, which has to happen before setRenderer.
        setEGLContextClientVersion(2);
        mRenderer = new MtPenRenderer(context);
        mMtNativePen = mRenderer.getMtNativePen();
        setRenderer(mRenderer);
        // Continuous mode makes onDrawFrame run every frame, and that is the only place the queued
        // Runnables are drained.
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    public MtPenRenderer getRenderer() {
        return mRenderer;
    }

    @Override
    public boolean isCanRedo() {
        // Queried directly on the caller's thread, so an undo or redo still waiting in the queue
        // is not reflected yet.
        return mMtNativePen.CanRedo();
    }

    @Override
    public boolean isCanUndo() {
        return mMtNativePen.CanUndo();
    }

    /**
     * Expects pen coordinates with y already flipped; the stroke starts in a later frame.
     */
    @Override
    public void onFingerDown(final float x, final float y) {
        runOnDrawPen(new Runnable() {
            @Override
            public void run() {
                mMtNativePen.OnFingerDown(x, y);
            }
        });
    }

    @Override
    public void onFingerMove(final float x, final float y) {
        runOnDrawPen(new Runnable() {
            @Override
            public void run() {
                mMtNativePen.OnFingerMove(x, y);
            }
        });
    }

    /**
     * The x and y arguments are not used; the stroke is finished by RenderToView, and the listener
     * is then told on the GL thread.
     */
    @Override
    public void onFingerUp(final float x, final float y) {
        runOnDrawPen(new Runnable() {
            @Override
            public void run() {
                mMtNativePen.RenderToView();
                if (mListener != null) {
                    mListener.onCancelScrawlOperate();
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The detector sees the event before the flags below change, so the scale listener acts on
        // the state left by the previous event.
        if (mScaleGestureDetector != null) mScaleGestureDetector.onTouchEvent(motionEvent);

        mDrawPointX = motionEvent.getX();
        mDrawPointY = motionEvent.getY();
        // Used to flip y for the pen, whose y axis runs upward: with height 1000, a touch at y=200
        // is sent as 800.
        int height = this.getHeight();

        // Masking removes the pointer index bits, so pointer down and up events match their cases.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mIsSingleMode = true;
                this.invalidate();

                onFingerDown(mDrawPointX, height - mDrawPointY);
                mDownTime = System.currentTimeMillis();

                if (mListener != null) {
                    mListener.onTouchBegan();
                }

                break;
            case MotionEvent.ACTION_UP:
                // Finishes the stroke if any move has drawn; otherwise the listener is told the
                // drawing was cancelled.
                if (mIsOperated) {
                    mIsProcessing = false;
                    onFingerUp(mDrawPointX, height - mDrawPointY);
                } else {
                    if (mListener != null) {
                        mListener.onCancelDrawing();
                    }
                }

                this.invalidate();
                mIsSingleMode = false;

                break;
            // A second finger ends single mode, so later moves stop drawing and the scale listener
            // takes over.
            case MotionEvent.ACTION_POINTER_DOWN:
                this.invalidate();
                mIsSingleMode = false;
                mDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // A count of 2 means exactly one finger stays down after this event. If pointer 0
                // lifted, the remaining finger is pointer 1, so its position is read; otherwise
                // getX()/getY() already give it. A new stroke then starts at that finger.
                if (motionEvent.getPointerCount() == 2) {
                    this.invalidate();
                    mIsSingleMode = true;
                    mDownTime = System.currentTimeMillis();
                    if (motionEvent.getActionIndex() == 0) {
                        mDrawPointX = motionEvent.getX(1);
                        mDrawPointY = motionEvent.getY(1);
                    }

                    onFingerDown(mDrawPointX, height - mDrawPointY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves within 80 ms of the last down are skipped: with a down at t=1000, a move
                // at 1050 is ignored and one at 1090 draws. Only the primary pointer's position is
                // used.
                if (mIsSingleMode && (System.currentTimeMillis() - mDownTime > 80)) {
                    mIsOperated = true;
                    mIsProcessing = true;
                    onFingerMove(mDrawPointX, height - mDrawPointY);
                    this.invalidate();
                }
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void redo(final FinishRedo callback) {
        runOnDrawPen(new Runnable() {
            @Override
            public void run() {
                mMtNativePen.Redo();
                if (callback != null)
                    callback.successfulRedo();
            }
        });
    }

    @Override
    public void releaseGL() {
        mRenderer.destroy();
    }

    /**
     * Background work runs before pen work in a frame; in any frame where background work ran,
     * pending pen work waits for the next frame.
     */
    public void runOnDrawBackground(final Runnable runnable) {
        mRenderer.runOnDrawBackground(runnable);
    }

    public void runOnDrawPen(final Runnable runnable) {
        mRenderer.runOnDrawPen(runnable);
    }

    @Override
    public void save2Bitmap(final FinishSave2Bitmap callback) {
        runOnDrawPen(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = mMtNativePen.RenderForSave2Bitmap();
                if (callback != null)
                    callback.successfulSave2Bitmap(bitmap);
            }
        });
    }

    @Override
    public void save2NativeBitmap(final FinishSave2NativeBitmap callback) {
        runOnDrawPen(new Runnable() {
            @Override
            public void run() {
                NativeBitmap nativeBitmap = mMtNativePen.RenderForSave2NativeBitmap();
                if (callback != null) {
                    callback.successfulSave2NativeBitmap(nativeBitmap);
                }
            }
        });
    }

    @Override
    public void setBackground(final Bitmap bitmap, final FinishSetBitmapBackgroundCallback callback) {
        runOnDrawBackground(new Runnable() {
            @Override
            public void run() {
                mMtNativePen.backGroundInit(bitmap);
                if (callback != null) {
                    callback.successfulSetBackground();
                }
            }
        });
    }

    @Override
    public void setBackground(final NativeBitmap bitmap, final FinishSetNativeBitmapBackgroundCallback callback) {
        runOnDrawBackground(new Runnable() {
            @Override
            public void run() {
                mMtNativePen.backGroundInit(bitmap);
                if (callback != null) {
                    callback.successfulSetBackground();
                }
            }
        });
    }

    @Override
    public void setBackgroundColor(final int red, final int green, final int blue, final int alpha) {
        // Channels in 0–255 are scaled to the 0–1 floats GL needs, so 128 becomes about 0.502. The
        // frame that applies this clear color does nothing else.
        mRenderer.setBackgroundColor(red / 255.0f, green / 255.0f, blue / 255.0f, alpha / 255.0f);
        runOnDrawPen(new Runnable() {
            @Override
            public void run() {
                // The native pen gets the same color as unscaled integers.
                mMtNativePen.SetBackgroundColor(red, green, blue, alpha);
            }
        });
    }

    public void setCallback(IMtPenCallback callback){
        // Passed on to the renderer as well, which reports surface creation and changes to it.
        mListener = callback;
        if (mRenderer != null) {
            mRenderer.setCallback(callback);
        }
    }

    @Override
    public void setDensity(float density) {
        // Called directly on the caller's thread, not queued.
        mMtNativePen.SetDensity(density);
    }

    @Override
    public void setMagicDoubleColorPen(final String configFilePath, final boolean fromAssets, final String filePath, final FinishSetMtPen callback) {
        if (null == configFilePath) {
            runOnDrawPen(new Runnable() {
                @Override
                public void run() {
                    mMtNativePen.MagicColorPenInit(null, null, -1);
                    if (callback != null)
                        callback.successfulSetMtPen();
                }
            });
        }
        else {
            runOnDrawPen(new Runnable() {
                @Override
                public void run() {
                    float[] floatBuffer = null;
                    String filename = null;
                    int type = -1;

                    PEXXmlParser parser = new PEXXmlParser();
                    PEXXmlParser.PEXEntity xmlEntity = null;
                    String xmlFilePath = configFilePath;
                    try {
                        if (fromAssets) {
                            // Reads from the app's assets when fromAssets is set, otherwise from
                            // the file system.
                            xmlEntity = parser.parse(getContext().getAssets().open(xmlFilePath));
                        }
                        else {
                            xmlEntity = parser.parse(new FileInputStream(xmlFilePath));
                        }
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The entity is null when parsing threw an exception. In that case the pen is
                    // left as it was, and the callback is never called.
                    if (xmlEntity != null) {
                        floatBuffer = xmlEntity.GetFloatBuffer();
                        // A non-null filePath is joined to the material name with "/": "pens" and
                        // "a.png" give "pens/a.png".
                        if (filePath == null)
                            filename = xmlEntity.GetMaterialFileName();
                        else
                            filename = filePath + "/" + xmlEntity.GetMaterialFileName();

                        type = xmlEntity.GetType();
                    } else {
                        Log.e("RLog", "ERROR: failed to parse file = " + xmlFilePath);
                        return;
                    }

                    mMtNativePen.MagicColorPenInit(floatBuffer, filename, type);
                    if (callback != null)
                        callback.successfulSetMtPen();
                }
            });
        }
    }

    @Override
    public void setMagicPen(final String configFilePath, final boolean fromAssets, final String filePath, final FinishSetMtPen callback) {
        runOnDrawPen(new Runnable() {
            @Override
            public void run() {
                float[] floatBuffer = null;
                String filename = null;
                String mask = null;
                int type = -1;

                PEXXmlParser parser = new PEXXmlParser();
                PEXXmlParser.PEXEntity xmlEntity = null;
                String xmlFilePath = configFilePath;
                try {
                    if (fromAssets) {
                        xmlEntity = parser.parse(getContext().getAssets().open(xmlFilePath));
                    }
                    else {
                        xmlEntity = parser.parse(new FileInputStream(xmlFilePath));
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (xmlEntity != null) {
                    floatBuffer = xmlEntity.GetFloatBuffer();
                    if (filePath == null) {
                        filename = xmlEntity.GetMaterialFileName();
                    } else {
                        filename = filePath + "/" + xmlEntity.GetMaterialFileName();
                    }

                    if (filePath == null) {
                        mask = xmlEntity.GetMaskFileName();
                    }
                    else {
                        mask = filePath + "/" + xmlEntity.GetMaskFileName();
                    }

                    type = xmlEntity.GetType();
                } else {
                    Log.e("RLog", "ERROR: failed to parse file = " + xmlFilePath);
                    return;
                }

                mMtNativePen.MagicPenInit(floatBuffer, filename, mask, type);
                if (callback != null)
                    callback.successfulSetMtPen();
            }
        });
    }

    @Override
    public void setMosaicPen(final MosaicType type, final String configFilePath, final boolean fromAssets, final String filePath, final String maskFilePath, final FinishSetMtPen callback) {
        runOnDrawPen(new Runnable() {
            @Override
            public void run() {
                float[] floatBuffer = null;
                PEXXmlParser parser = new PEXXmlParser();
                PEXXmlParser.PEXEntity xmlEntity = null;
                String xmlFilePath = configFilePath;
                try {
                    if (fromAssets) {
                        xmlEntity = parser.parse(getContext().getAssets().open(xmlFilePath));
                    }
                    else {
                        xmlEntity = parser.parse(new FileInputStream(xmlFilePath));
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (xmlEntity != null) {
                    floatBuffer = xmlEntity.GetFloatBuffer();
                } else {
                    Log.e("RLog", "ERROR: failed to parse config file : " + xmlFilePath);
                    return;
                }

                mMtNativePen.MosaicPenInit(floatBuffer, filePath, maskFilePath, type.type, fromAssets);

                if (callback != null)
                    callback.successfulSetMtPen();
            }
        });
    }

    @Override
    public void setMtPenColor(final int red, final int green, final int blue, final int alpha) {
        runOnDrawPen(new Runnable() {
            @Override
            public void run() {
                mMtNativePen.SetParticleColor(red, green, blue, alpha);
            }
        });
    }

    @Override
    public void setMtPenSize(final float size) {
        runOnDrawPen(new Runnable() {
            @Override
            public void run() {
                mMtNativePen.SetMosaicPenSize(size);
                mMtNativePen.SetMagicPenSize(size);
            }
        });
    }

    public void setScaleGestureDetector(ScaleGestureDetector scaleGestureDetector) {
        // The detector has to be non-null; on API 19 and above, quick scale (double-tap then drag)
        // is switched on.
        mScaleGestureDetector = scaleGestureDetector;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            mScaleGestureDetector.setQuickScaleEnabled(true);
    }

    @Override
    public void undo(final FinishUndo callback) {
        runOnDrawPen(new Runnable() {
            @Override
            public void run() {
                mMtNativePen.Undo();
                if (callback != null)
                    callback.successfulUndo();
            }
        });
    }

    /**
     * Each constant carries the integer code passed to MosaicPenInit.
     */
    public enum MosaicType {
        MOSAIC_VIVA(4),

        MOSAIC_IMAGE(5),
        MOSAIC_ALGORITHM(6),
        MOSAIC_ERASE(7),
        MOSAIC_TRANSPARENT_IMAGE(8);

        public final int type;

        MosaicType(int value) {
            type = value;
        }
    }

    /**
     * Each callback interface below is called on the GL thread after its operation has run.
     */
    public interface FinishRedo {
        void successfulRedo();
    }

    public interface FinishSave2Bitmap {
        void successfulSave2Bitmap(Bitmap bitmap);
    }

    public interface FinishSave2NativeBitmap {
        void successfulSave2NativeBitmap(NativeBitmap nativeBitmap);
    }

    public interface FinishSetBitmapBackgroundCallback {
        void successfulSetBackground();
    }

    public interface FinishSetNativeBitmapBackgroundCallback {
        void successfulSetBackground();
    }

    public interface FinishSetMtPen {
        void successfulSetMtPen();
    }

    public interface FinishUndo {
        void successfulUndo();
    }

    /**
     * Inner class that reads the view's mIsSingleMode. minScaling and maxScaling are soft limits
     * checked during a gesture; minScaled and maxScaled are hard limits applied when it ends. The
     * defaults are 0.5–40.5 and 1–40.
     */
    public class MtPenScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        private final float minScaling;
        private final float maxScaling;
        private final float minScaled;
        private final float maxScaled;

        /**
         * Zoom accumulated across gestures, as a product of span ratios.
         */
        private float totalScale = 1.0f;
        /**
         * Sum of focus movement since the last reset to origin.
         */
        private float totalTranslateX;
        private float totalTranslateY;

        /**
         * Finger spans; the ratio between them gives the zoom step.
         */
        private float newDist;
        private float oldDist;

        private float newFocusPointX;
        private float newFocusPointY;
        private float oldFocusPointX;
        private float oldFocusPointY;

        public MtPenScaleGestureListener() {
            this(0.5f, 40.5f, 1.0f, 40.0f);
        }

        public MtPenScaleGestureListener(float minScaling, float maxScaling, float minScaled, float maxScaled) {
            this.minScaling = minScaling;
            this.maxScaling = maxScaling;
            this.minScaled = minScaled;
            this.maxScaled = maxScaled;
        }

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            if (!mIsSingleMode) {
                newFocusPointX = scaleGestureDetector.getFocusX();
                newFocusPointY = scaleGestureDetector.getFocusY();

                float moveX = (newFocusPointX - oldFocusPointX);
                float moveY = (newFocusPointY - oldFocusPointY);

                totalTranslateX += moveX;
                totalTranslateY += moveY;

                final float translateX = moveX;
                // y is negated because the pen's y axis runs upward.
                final float translateY = -moveY;
                runOnDrawPen(new Runnable() {
                    @Override
                    public void run() {
                        mMtNativePen.Translate(translateX, translateY);
                    }
                });

                oldFocusPointX = newFocusPointX;
                oldFocusPointY = newFocusPointY;

                newDist = scaleGestureDetector.getCurrentSpan();
                // Example: an old span of 200 and a new span of 220 give a ratio of 1.1, so a
                // totalScale of 2.0 becomes 2.2.
                float ratio = newDist / oldDist;

                // Guards against a zero, NaN or negative ratio; in that case totalScale is
                // unchanged but is still applied.
                if (ratio > 0) {
                    // Past a soft limit, only steps back toward the range are taken: at 41,
                    // zooming in is ignored but zooming out works. Returning early skips the
                    // oldDist update, so the next ratio is measured from the last accepted span.
                    // The limits can be overshot by one step, for example 40 × 1.1 = 44.
                    if (ratio > 1 && totalScale > maxScaling) {
                        return true;
                    }
                    if (ratio < 1 && totalScale < minScaling) {
                        return true;
                    }

                    totalScale = totalScale * ratio;
                }
                scaleAtFocus();

                oldDist = newDist;

                return true;
            } else {
                return false;
            }
        }

        /** Scales the pen to totalScale around the current focus, on the pen's draw thread. */
        private void scaleAtFocus() {
            // Values are copied into finals so the queued Runnable uses them as they are now, not
            // as later events change them.
            final float scale = totalScale;
            final float focusX = newFocusPointX;
            // Focus y is flipped to match the pen's upward y axis.
            final float focusY = getHeight() - newFocusPointY;
            runOnDrawPen(new Runnable() {
                @Override
                public void run() {
                    mMtNativePen.ScaleWithFocusNoLimit(scale, focusX, focusY);
                }
            });
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            oldDist = scaleGestureDetector.getCurrentSpan();
            newDist = scaleGestureDetector.getCurrentSpan();

            oldFocusPointX = scaleGestureDetector.getFocusX();
            oldFocusPointY = scaleGestureDetector.getFocusY();

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            if (!mIsSingleMode) {
                if (totalScale > maxScaled) {
                    totalScale = maxScaled;
                } else if (totalScale < minScaled) {
                    totalScale = minScaled;
                }
                scaleAtFocus();

                if (totalScale <= minScaled) {
                    totalTranslateY = totalTranslateX = 0.0f;
                    runOnDrawPen(new Runnable() {
                        @Override
                        public void run() {
                            mMtNativePen.TranslateInOrigin(0.0f, 0.0f);
                        }
                    });
                }
            }
        }
    }
}
