/*
 * Wraps a native makeup renderer behind a GLSurfaceView.Renderer; the constructor creates its
 * handle and finalize releases it. Most public calls do not touch the native side at once. They
 * wrap the native call in a Runnable and push it onto mRunOnDraw. Only onSurfaceCreated or
 * update() drains that queue, in insertion order, since onDrawFrame and onSurfaceChanged are
 * empty. The getters, createEGLContext, terminateEGL, resetGlPool and a few setters instead call
 * native code at once on the caller's thread. Several queued tasks report back through
 * OnGLRunListener, invoked on whichever thread drains the queue.
 */
package com.renvozo.makeup.render;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;

import com.renvozo.core.types.FaceData;
import com.renvozo.makeup.image.MtImageControl;
import com.renvozo.makeup.parse.MakeupData;
import com.renvozo.makeup.parse.MakeupEffectColor;
import com.renvozo.makeup.tool.BitmapData;
import com.renvozo.makeup.tool.BitmapType;

import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class MakeupAdvanceRender implements GLSurfaceView.Renderer {
    private static final String TAG = "MakeupAdvanceRender";
    /**
     * Opaque handle from nativeCreate, passed as the first argument to every native call; being
     * final, it ties one Java object to one native instance until finalize hands it to finalizer.
     */
    protected final long mNativeMakeupRender;
    /**
     * Pending work for the draining thread. runOnDraw adds under this object's monitor, and
     * onSurfaceCreated and update poll under the same monitor, so a producer on another thread
     * blocks while a drain is running.
     */
    private final Queue<Runnable> mRunOnDraw;
    /**
     * Read inside each task when the task runs, not when it is queued, so a listener set after
     * queuing still gets the callback; while it is null, every callback is skipped.
     */
    private OnGLRunListener mGLRunListener;

    public MakeupAdvanceRender() {
        mRunOnDraw = new LinkedList<Runnable>();

        mGLRunListener = null;

        // Called directly on the constructing thread rather than through the queue, so the handle
        // exists before any task can be queued.
        mNativeMakeupRender = nativeCreate();
        Log.d(TAG, "MakeupRender create address=" + mNativeMakeupRender);
    }

    /**
     * Returns the value stored in mNativeMakeupRender; every other native method here receives it
     * back as nativeInstance.
     */
    private static native long nativeCreate();

    private static native void finalizer(long nativeInstance);

    private static native void nativeCreateEGLContext(long nativeInstance,
                                                      int format, int stencilBits);

    private static native void nativeTerminateEGL(long nativeInstance);

    private static native void nativeRenderMuEffect(long nativeInstance);

    private static native boolean nativeUpdateRealtimeMeiYanImage(
            long nativeInstance, Bitmap meiYanImage);

    private static native boolean nativeDoRealtimeMeiYanProc(
            long nativeInstance, int alpha);

    private static native boolean nativeDoAdvancedMeiYanProc(
            long nativeInstance, long nativeMakeupSetting);

    private static native void nativeSetHaveOutFilter(long nativeInstance,
                                                      boolean bHaveOutFilter);

    private static native void nativeSetPreferUseEPBeautityFaceLift(
            long nativeInstance, boolean bPreferUseEPBeautityFaceLift);

    private static native void nativeSetFaceLiftParam(long nativeInstance,
                                                      int faceLiftType, float ratio);

    private static native void nativeSetFaceLiftParam(long nativeInstance,
                                                      int nIndex, float ratio, int nFaceIndex);

    private static native void nativeSetMakingUpBeautyAlpha(long nativeInstance,
                                                            int alpha);

    private static native void nativeSetMakingUpPart(long nativeInstance,
                                                     long nativeInstanceOfMakeUpConfig);

    private static native void nativeSetMakingUpPart(long nativeInstance,
                                                     long nativeInstanceOfMakeUpConfig, int nFaceIndex, int type);

    private static native void nativeSetMakingUpPartColor(long nativeInstance,
                                                          long nativeInstanceOfMakeEffect, int nFaceIndex, int type);

    private static native void nativeClearMakingUpPart(long nativeInstance,
                                                       int nFaceIndex, int position);

    private static native boolean nativeCheckCurrentHavePart(long nativeInstance,
                                                             int[] faceIndexes, int[] positions);

    private static native void nativeLoadImage(long nativeInstance,
                                               long nativeInstanceOfImageControl,
                                               long nativeInstanceOfFaceData, int index, Bitmap skinmaskBmp);

    private static native void nativeSetFacePoint(long nativeInstance,
                                                  long nativeInstanceOfFacePointData, int index);

    private static native Bitmap nativeGetMakeUpBitmap(long nativeInstance);

    private static native Bitmap nativeGetFoundationBitmap(long nativeInstance);

    private static native Bitmap nativeGetResultBitmap(long nativeInstance);

    private static native Bitmap nativeGetShowBitmap(long nativeInstance,
                                                     int type);

    private static native void nativeSetMakingUpPositionAlpha(long nativeInstance, int type, int nFaceIndex,
                                                              int alpha);

    private static native void nativeGetHairMaskWithFile(long nativeInstance,
                                                         String szFilePath);

    private static native float[] nativeGetHairMaskPoint(long nativeInstance);

    private static native float[] nativeGetFaceResPoint(long nativeInstance,
                                                        int index);

    private static native float[] nativeGetEyePupilCenterRadio(long nativeInstance, int nFaceIndex);

    private static native void nativeSetEyePupilCenterRadio(long nativeInstance, int nFaceIndex, float fLeftX,
                                                            float fRightX);

    private static native void nativeEnableMUFACE(long nativeInstance, int nFaceIndex, int type);

    private static native void nativeDisableMUFACE(long nativeInstance, int nFaceIndex, int type);

    private static native void nativeSelectFace(long nativeInstance, int faceIndex, boolean bSelected);

    private static native void nativeSetEraserMaskMix(long nativeInstance, Bitmap file);

    private static native void nativeSetHairMaskWithFile(long nativeInstance, String file);

    private static native void nativeSetAreaParameter(long nativeInstance, int area);

    private static native void nativeSetTeethWhiten(long nativeInstance, boolean bTeethWhiten);

    private static native void nativeSetTrialAssemblyModel(long nativeInstance, boolean bTrialAssembly);

    private static native void nativeSetIsHalfFace(long nativeInstance, boolean bHalfFace, int index);

    private static native void nativeSetHairMask(long nativeInstance, Bitmap file);

    private static native long nativeGetMakeupInfo(long nativeInstance, int nFaceIndex, int position);

    private static native void nativeResetGlPool(long nativeInstance);

    private static native void nativeGLPoolClear(long nativeInstance);

    private static native int nativeGetSuggestMouthLevel(long nativeInstance, int nFaceIndex);

    private static native int nativeGetBeautyLevel(long nativeInstance);

    private static native void nativeSetDeEyebrow(
            long nativeInstance, boolean isDeEyebrow, int index);

    private static native boolean nativeIsHaveDeEyeBrow(long nativeInstance);

    /**
     * Its int result is discarded by setWaterWithLanguage.
     */
    private static native int nativeSetWaterWithLanguage(long nativeInstance, boolean bWithWater, int language);

    /**
     * Queues a render of the current effect followed by onLoadImageEnd. DoAdvancedMeiYanProc and
     * DoRealtimeMeiYanProc end with the same render-then-notify pair, so the listener gets the
     * same callback from all three.
     */
    public void OnLoadImageEnd() {
        runOnDraw(new Runnable() {
            public void run() {
                nativeRenderMuEffect(mNativeMakeupRender);

                if (mGLRunListener != null) {
                    mGLRunListener.onLoadImageEnd();
                }
            }
        });
    }

    public void DoAdvancedMeiYanProc(final MakeupSetting setting) {
        runOnDraw(new Runnable() {
            public void run() {
                // A null setting is sent as handle 0. The boolean result is discarded, so the
                // render and callback below run whether or not the processing reported success.
                nativeDoAdvancedMeiYanProc(mNativeMakeupRender,
                        (setting != null ? setting.mNativeInstance : 0));
                nativeRenderMuEffect(mNativeMakeupRender);

                if (mGLRunListener != null) {
                    mGLRunListener.onLoadImageEnd();
                }
            }
        });
    }

    public void SetHaveOutFilter(final boolean param) {
        runOnDraw(new Runnable() {
            public void run() {
                nativeSetHaveOutFilter(mNativeMakeupRender, param);
            }
        });
    }

    public void SetPreferUseEPBeautityFaceLift(final boolean param) {
        runOnDraw(new Runnable() {
            public void run() {
                nativeSetPreferUseEPBeautityFaceLift(mNativeMakeupRender,
                        param);
            }
        });
    }

    public void DoRealtimeMeiYanProc(final int alpha) {
        runOnDraw(new Runnable() {
            public void run() {
                // The result is discarded here too, and alpha is passed through without any range
                // check.
                nativeDoRealtimeMeiYanProc(mNativeMakeupRender, alpha);
                nativeRenderMuEffect(mNativeMakeupRender);

                if (mGLRunListener != null) {
                    mGLRunListener.onLoadImageEnd();
                }
            }
        });
    }

    /**
     * Only hands the image to native code: nothing is rendered and no callback fires, so a later
     * render call is needed before any listener hears of it.
     */
    public void UpdateRealtimeMeiYanImage(final Bitmap meiYanImage) {
        runOnDraw(new Runnable() {
            public void run() {
                nativeUpdateRealtimeMeiYanImage(mNativeMakeupRender,
                        meiYanImage);
            }
        });
    }

    /**
     * Runs immediately on the caller's thread rather than through the queue.
     */
    public void createEGLContext(int format, int stencilBits) {
        nativeCreateEGLContext(mNativeMakeupRender, format, stencilBits);
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the native instance when the garbage collector finalizes this object.
        // super.finalize still runs in the finally block if finalizer throws. Any tasks still
        // queued at that point are never run.
        try {
            Log.e(TAG, "java finalize render obj address=" + mNativeMakeupRender);
            finalizer(mNativeMakeupRender);
        } finally {
            super.finalize();
        }
    }

    public int getBeautyLevel() {
        return nativeGetBeautyLevel(mNativeMakeupRender);
    }

    public float[] getEyePupilCenterRadio(int faceIndex) {
        return nativeGetEyePupilCenterRadio(mNativeMakeupRender, faceIndex);
    }

    public float[] getFaceResPoint(int index) {
        return nativeGetFaceResPoint(mNativeMakeupRender, index);
    }

    /**
     * Processes the mask file, then reads the mask points and the face points for index. It
     * reports them as BITMAP_MAKEUP with success always true and writes no image.
     */
    public void getHairMaskData(final String mMaskPath, final int index) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Comes before getHairMaskPoint, the same order used by saveMakeUpBitmap and
                // saveShowMakeUpBitmap.
                getHairMaskWithFile(mMaskPath);
                BitmapData data = new BitmapData();
                data.setPointMask(getHairMaskPoint());
                data.setFaceResPoint(getFaceResPoint(index));

                if (mGLRunListener != null) {
                    mGLRunListener.onSaveBitmap(true, BitmapType.BITMAP_MAKEUP,
                            data);
                }
            }
        });
    }

    public float[] getHairMaskPoint() {
        return nativeGetHairMaskPoint(mNativeMakeupRender);
    }

    public void getHairMaskWithFile(String filePath) {
        nativeGetHairMaskWithFile(mNativeMakeupRender, filePath);
    }

    /**
     * Calls native code at once and wraps the returned handle in a new MakeupData on every call,
     * so two calls give two distinct wrapper objects.
     */
    public MakeupData getMakeupInfo(int nFaceIndex, int position) {
        return new MakeupData(nativeGetMakeupInfo(mNativeMakeupRender, nFaceIndex, position));
    }

    public int getSuggestMouthLevel(int nFaceIndex) {
        return nativeGetSuggestMouthLevel(mNativeMakeupRender, nFaceIndex);
    }

    /**
     * Queued, whereas resetGlPool calls native code immediately.
     */
    public void glPoolClear() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                nativeGLPoolClear(mNativeMakeupRender);
            }
        });
    }

    public boolean isHaveDeEyeBrow() {
        return nativeIsHaveDeEyeBrow(mNativeMakeupRender);
    }

    /**
     * A null imageControl or faceData is sent as handle 0, and the skin mask argument is null; the
     * four-argument overload passes the caller's bitmap there instead.
     */
    public void loadImage(final MtImageControl imageControl,
                          final FaceData faceData, final int index) {
        runOnDraw(new Runnable() {
            public void run() {
                nativeLoadImage(mNativeMakeupRender,
                        imageControl != null ? imageControl.mNativeInstance : 0,
                        faceData != null ? faceData.nativeInstance() : 0, index, null);
            }
        });

    }

    public void loadImage(final MtImageControl imageControl,
                          final FaceData faceData, final int index, final Bitmap mBitmap) {
        runOnDraw(new Runnable() {
            public void run() {
                nativeLoadImage(mNativeMakeupRender,
                        imageControl != null ? imageControl.mNativeInstance : 0,
                        faceData != null ? faceData.nativeInstance() : 0, index, mBitmap);
            }
        });
    }

    /**
     * Empty, so the queue is not drained per frame; queued tasks wait for update() or a new
     * surface whatever the render mode.
     */
    @Override
    public void onDrawFrame(GL10 gl) {

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

    }

    /**
     * Drains every task queued before the surface existed. Tasks run while the monitor is held. A
     * task that calls runOnDraw on this same thread re-enters the lock, and its new task runs in
     * this same loop; tasks queued from other threads wait. If a task throws, it has already been
     * polled, the exception leaves this method and later tasks stay queued.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        synchronized (mRunOnDraw) {
            while (!mRunOnDraw.isEmpty()) {
                mRunOnDraw.poll().run();
            }
        }
    }

    /**
     * Same render as renderMuEffectWithWater; the two differ only in the callback, which here is
     * onMuEffectRenderCompleted.
     */
    public void renderMuEffect() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                nativeRenderMuEffect(mNativeMakeupRender);

                if (mGLRunListener != null) {
                    mGLRunListener.onMuEffectRenderCompleted();
                }
            }
        });
    }

    public void renderMuEffectWithWater() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                nativeRenderMuEffect(mNativeMakeupRender);

                if (mGLRunListener != null) {
                    mGLRunListener.onSaveWithWaterEnd();
                }
            }
        });
    }

    /**
     * Runs immediately, unlike glPoolClear, which is queued.
     */
    public void resetGlPool() {
        nativeResetGlPool(mNativeMakeupRender);
    }

    /**
     * Only appends; nothing runs until a drain. Example: setBeautyAlpha(50) then renderMuEffect()
     * queue two tasks, and a single update() runs the alpha change first and then the render.
     */
    public void runOnDraw(final Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.add(runnable);
        }
    }

    /**
     * Writes the foundation bitmap and then the result bitmap as JPEG to the two paths, recycling
     * each after its write, then reports BITMAP_FUONDATION with no data.
     */
    public void saveAdjustRubberBitmap(final String mFoundationPath,
                                       final String mResultPath) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp;
                boolean bRet = false;

                bmp = nativeGetFoundationBitmap(mNativeMakeupRender);
                if (null != bmp && !bmp.isRecycled()) {
                    bRet = BitmapData.saveBitmap2SD(bmp, mFoundationPath,
                            Bitmap.CompressFormat.JPEG);
                    // Recycled right after saving, so a bitmap returned by these native getters
                    // cannot be used again afterwards.
                    bmp.recycle();
                }

                // bRet is reassigned, so the reported flag is the outcome of the last write that
                // ran. If the result bitmap is null or recycled, the foundation outcome is what
                // gets reported, and false if neither was written.
                bmp = nativeGetResultBitmap(mNativeMakeupRender);
                if (null != bmp && !bmp.isRecycled()) {
                    bRet = BitmapData.saveBitmap2SD(bmp, mResultPath,
                            Bitmap.CompressFormat.JPEG);
                    bmp.recycle();
                }

                if (mGLRunListener != null) {
                    mGLRunListener.onSaveBitmap(bRet,
                            BitmapType.BITMAP_FUONDATION, null);
                }
            }
        });
    }

    /**
     * Saves the foundation bitmap, then the makeup bitmap. Hair-mask and face points for index go
     * into a BitmapData sent with BITMAP_MAKEUP.
     */
    public void saveMakeUpBitmap(final String mResultPath,
                                 final String mMaskPath, final String mFoundationPath, final int index) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = nativeGetFoundationBitmap(mNativeMakeupRender);
                boolean bRet = false;
                if (null != bmp && !bmp.isRecycled()) {
                    bRet = BitmapData.saveBitmap2SD(bmp, mFoundationPath,
                            Bitmap.CompressFormat.JPEG);
                    bmp.recycle();
                }
                // The makeup bitmap is fetched before the mask work but written after it. As in
                // saveAdjustRubberBitmap, bRet ends as the outcome of the last write that ran.
                bmp = nativeGetMakeUpBitmap(mNativeMakeupRender);
                getHairMaskWithFile(mMaskPath);
                BitmapData data = new BitmapData();
                data.setPointMask(getHairMaskPoint());
                data.setFaceResPoint(getFaceResPoint(index));
                if (null != bmp && !bmp.isRecycled()) {
                    bRet = BitmapData.saveBitmap2SD(bmp, mResultPath,
                            Bitmap.CompressFormat.JPEG);
                    bmp.recycle();
                }

                if (mGLRunListener != null) {
                    mGLRunListener.onSaveBitmap(bRet, BitmapType.BITMAP_MAKEUP,
                            data);
                }
            }
        });
    }

    /**
     * A null or already recycled result bitmap leaves bRet false, and the listener is still told.
     */
    public void saveResultBitmap(final String curBitmap) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                boolean bRet = false;
                Bitmap bmp = nativeGetResultBitmap(mNativeMakeupRender);

                if (null != bmp && !bmp.isRecycled()) {
                    bRet = BitmapData.saveBitmap2SD(bmp, curBitmap,
                            CompressFormat.JPEG);
                    bmp.recycle();
                }

                if (mGLRunListener != null) {
                    mGLRunListener.onSaveBitmap(bRet, BitmapType.BITMAP_RESULT,
                            null);
                }
            }
        });
    }

    /**
     * Uses the native show bitmaps instead of the raw ones. Both writes always run because &= does
     * not short-circuit, and the flag is true only if both succeed: true then false gives false.
     */
    public void saveShowAdjustRubberBitmap(final String mFoundationPath,
                                           final String mResultPath) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                boolean bRet = saveShowBitmap(mFoundationPath,
                        BitmapType.BITMAP_FUONDATION);
                bRet &= saveShowBitmap(mResultPath, BitmapType.BITMAP_RESULT);

                if (mGLRunListener != null) {
                    mGLRunListener.onSaveBitmap(bRet,
                            BitmapType.BITMAP_FUONDATION, null);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread when called directly, while the queued savers call it from the
     * draining thread. It fetches the show bitmap of the given type, writes it as JPEG and
     * recycles it. It returns false when that bitmap is null or already recycled.
     */
    public boolean saveShowBitmap(String showBitmap, int type) {
        boolean bRet = false;
        Bitmap bmp = nativeGetShowBitmap(mNativeMakeupRender, type);

        if (null != bmp && !bmp.isRecycled()) {
            bRet = BitmapData.saveBitmap2SD(bmp, showBitmap,
                    Bitmap.CompressFormat.JPEG);
            bmp.recycle();
        }
        return bRet;
    }

    /**
     * Like saveMakeUpBitmap but uses show bitmaps and needs both writes to succeed; the mask and
     * face points are gathered only after both writes.
     */
    public void saveShowMakeUpBitmap(final String mResultPath,
                                     final String mMaskPath, final String mFoundationPath, final int index) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                boolean bRet = saveShowBitmap(mFoundationPath,
                        BitmapType.BITMAP_FUONDATION);
                bRet &= saveShowBitmap(mResultPath, BitmapType.BITMAP_MAKEUP);

                getHairMaskWithFile(mMaskPath);
                BitmapData data = new BitmapData();
                data.setPointMask(getHairMaskPoint());
                data.setFaceResPoint(getFaceResPoint(index));

                if (mGLRunListener != null) {
                    mGLRunListener.onSaveBitmap(bRet, BitmapType.BITMAP_MAKEUP,
                            data);
                }

            }
        });
    }

    /**
     * Applied at once, not queued, so it reaches native code before any tasks still waiting in the
     * queue.
     */
    public void selectFace(int index, boolean bSelected) {
        nativeSelectFace(mNativeMakeupRender, index, bSelected);
    }

    /**
     * Also a direct call that bypasses the queue.
     */
    public void setAreaParameter(int area) {
        nativeSetAreaParameter(mNativeMakeupRender, area);
    }

    /**
     * Queues no render and no callback; following it with renderMuEffect is what produces
     * onMuEffectRenderCompleted.
     */
    public void setBeautyAlpha(final int alpha) {
        runOnDraw(new Runnable() {
            public void run() {
                nativeSetMakingUpBeautyAlpha(mNativeMakeupRender, alpha);
            }
        });
    }

    public void setDeEyebrow(final boolean isDeEyebrow, final int index) {
        runOnDraw(new Runnable() {
            public void run() {
                nativeSetDeEyebrow(mNativeMakeupRender, isDeEyebrow, index);
            }
        });
    }

    /**
     * The bitmap is handed to native code and then optionally written; it is not recycled here.
     * The path check happens when the task runs, so a null filePath throws at drain time, while an
     * empty one only skips the write.
     */
    public void setEraserMaskMix(final Bitmap bitmap, final String filePath) {
        runOnDraw(new Runnable() {
            public void run() {
                nativeSetEraserMaskMix(mNativeMakeupRender, bitmap);
                if (!filePath.equals("")) {
                    BitmapData.saveBitmap2SD(bitmap, filePath,
                            Bitmap.CompressFormat.JPEG);
                }
            }
        });
    }

    /**
     * Direct call; contrast getEyePupilCenterRadio, which reads the same kind of value back for
     * one face.
     */
    public void setEyePupilCenterRadio(int nFaceIndex, float fLeftX,
                                       float fRightX) {
        nativeSetEyePupilCenterRadio(mNativeMakeupRender, nFaceIndex, fLeftX,
                fRightX);
    }

    /**
     * faceLift.id is read inside the task, so a null faceLift throws only when the queue is
     * drained, from update or onSurfaceCreated.
     */
    public void setFaceLiftParam(
            final MakeupRealTimeRenderer.FaceLiftType faceLift, final float ratio) {
        runOnDraw(new Runnable() {
            public void run() {
                nativeSetFaceLiftParam(mNativeMakeupRender, faceLift.id, ratio);
            }
        });
    }

    /**
     * Adds nFaceIndex and uses the four-argument native overload; otherwise queued the same way.
     */
    public void setFaceLiftParam(
            final MakeupRealTimeRenderer.FaceLiftType faceLift, final float ratio, final int nFaceIndex) {
        runOnDraw(new Runnable() {
            public void run() {
                nativeSetFaceLiftParam(mNativeMakeupRender, faceLift.id, ratio, nFaceIndex);
            }
        });
    }

    /**
     * A null faceData is sent as handle 0 when the task runs.
     */
    public void setFacePoint(final FaceData faceData, final int index) {
        runOnDraw(new Runnable() {
            public void run() {
                nativeSetFacePoint(mNativeMakeupRender,
                        faceData != null ? faceData.nativeInstance() : 0, index);
            }
        });
    }

    /**
     * Direct call, unlike setHairMaskWithFile, which is queued and reports onSetHairMaskEnd.
     */
    public void setHairMask(Bitmap bitmap) {
        nativeSetHairMask(mNativeMakeupRender, bitmap);
    }

    public void setHairMaskWithFile(final String file) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                nativeSetHairMaskWithFile(mNativeMakeupRender, file);
                if (mGLRunListener != null) {
                    mGLRunListener.onSetHairMaskEnd();
                }
            }
        });
    }

    public void setIsHalfFace(boolean isHalfFace, int index) {
        nativeSetIsHalfFace(mNativeMakeupRender, isHalfFace, index);
    }

    /**
     * Drops a null config without calling native code, whereas the three-argument overload passes
     * handle 0 for null.
     */
    public void setMakingUpPart(
            final MakeupData makeupEffectConfig) {
        runOnDraw(new Runnable() {
            public void run() {
                if (makeupEffectConfig != null) {
                    nativeSetMakingUpPart(mNativeMakeupRender, makeupEffectConfig.nativeInstance());
                }
            }
        });
    }

    public void setMakingUpPart(final MakeupData makeupData,
                                final int faceIndex, final int type) {
        runOnDraw(new Runnable() {
            public void run() {
                long nativeMakeupData = makeupData != null ? makeupData.nativeInstance() : 0L;
                nativeSetMakingUpPart(mNativeMakeupRender, nativeMakeupData,
                        faceIndex, type);
            }
        });
    }

    public void setMakingUpPartColor(final MakeupEffectColor effectColor,
                                     final int faceIndex, final int type) {
        runOnDraw(new Runnable() {
            public void run() {
                long nativeEffectColor = effectColor != null ? effectColor.nativeInstance : 0L;
                nativeSetMakingUpPartColor(mNativeMakeupRender,
                        nativeEffectColor, faceIndex, type);
            }
        });
    }

    /** Takes the makeup off one part of one face. */
    public void clearMakingUpPart(final int faceIndex, final int position) {
        // Queued like the part setters, so a clear issued after setMakingUpPart for the same face
        // and position runs after it.
        runOnDraw(new Runnable() {
            public void run() {
                nativeClearMakingUpPart(mNativeMakeupRender, faceIndex, position);
            }
        });
    }

    /**
     * The native method takes type before faceIndex, so the two are passed in that order even
     * though the Java signature lists faceIndex first.
     */
    public void setMakingUpPartColorAlpha(final int faceIndex, final int type,
                                           final int alpha) {
        runOnDraw(new Runnable() {
            public void run() {
                nativeSetMakingUpPositionAlpha(mNativeMakeupRender, type,
                        faceIndex, alpha);
            }
        });
    }

    /**
     * Replaces any previous listener; null turns callbacks off for tasks that run afterwards.
     */
    public void setOnGLRunListener(OnGLRunListener mGLRunListener) {
        this.mGLRunListener = mGLRunListener;
    }

    public void setTeethWhiten(final boolean bTeethWhiten) {
        runOnDraw(new Runnable() {
            public void run() {
                nativeSetTeethWhiten(mNativeMakeupRender, bTeethWhiten);
            }
        });
    }

    /**
     * Direct call; the int returned by native code is discarded.
     */
    public void setWaterWithLanguage(boolean bWithWater, int iLanguage) {
        nativeSetWaterWithLanguage(mNativeMakeupRender, bWithWater, iLanguage);
    }

    /**
     * Runs immediately; tasks still waiting in the queue are not drained first.
     */
    public void terminateEGL() {
        nativeTerminateEGL(mNativeMakeupRender);
    }

    /**
     * Same drain as onSurfaceCreated, for flushing queued work on demand; every queued task and
     * listener callback runs on the thread that calls this.
     */
    public void update() {
        synchronized (mRunOnDraw) {
            while (!mRunOnDraw.isEmpty()) {
                mRunOnDraw.poll().run();
            }
        }
    }

    /**
     * nMUFace goes into the native parameter named nFaceIndex and nSubFaceIndex into the one named
     * type; enableMUFACE maps them the same way.
     */
    public void disableMUFACE(final int nMUFace, final int nSubFaceIndex) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                nativeDisableMUFACE(mNativeMakeupRender, nMUFace, nSubFaceIndex);
            }
        });
    }

    public void enableMUFACE(final int nMUFace, final int nSubFaceIndex) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                nativeEnableMUFACE(mNativeMakeupRender, nMUFace, nSubFaceIndex);
            }
        });
    }

    /**
     * Callbacks fired from queued tasks, so they run on the thread that drains the queue, not on
     * the one that made the request.
     */
    public interface OnGLRunListener {
        int ERROR_CODE_SUCAI = 1;

        void onMuEffectRenderCompleted();

        /**
         * Fired after OnLoadImageEnd, DoAdvancedMeiYanProc and DoRealtimeMeiYanProc alike.
         */
        void onLoadImageEnd();

        void onSaveWithWaterEnd();

        /**
         * type is a BitmapType constant. data is null for the result and foundation saves and
         * carries mask and face points for the makeup ones.
         */
        void onSaveBitmap(boolean success, int type, BitmapData data);

        /**
         * Fired only by setHairMaskWithFile, after the native call returns.
         */
        void onSetHairMaskEnd();
    }
}
