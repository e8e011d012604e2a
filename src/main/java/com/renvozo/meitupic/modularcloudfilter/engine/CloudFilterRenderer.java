/*
 * Renders a finished picture from a source bitmap. Skin beautify runs once per source, then the
 * hair, makeup, filter and background stages listed in cloudfilter.plist run on one background
 * thread. Callers must call setSource and prepareMasks before process. process validates that
 * state, reports problems through ProgressListener.onError with a code, and hands runFilters a
 * copy of the beautified bitmap. Each stage reports its duration through onProgress with stage ids
 * 0 to 3, and onSuccess receives the processed copy. Makeup completes through a MakeupProcessor
 * callback, so the render thread blocks on lock until that callback releases it.
 */
package com.renvozo.meitupic.modularcloudfilter.engine;

import android.content.Context;

import com.renvozo.core.face.InterPoint;
import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.parse.MteDict;
import com.renvozo.core.parse.MtePlistParser;
import com.renvozo.core.processor.BlurProcessor;
import com.renvozo.core.processor.FilterProcessor;
import com.renvozo.core.processor.MteHairDrawProcessor;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.core.types.NativeCanvas;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 调用MakeupProcessor和FilterProcessor完成成片的渲染
 *
 * @see MakeupProcessor
 * @see FilterProcessor
 */
public class CloudFilterRenderer {

    public interface ProgressListener {

        public boolean onProgress(long time, int stageID);

        public void onError(int errorCode);

        public void onSuccess(NativeBitmap bmp);

    }

    private Context context = null;
    private FaceData faceData = null;
    private InterPoint interPoint = null;
    private NativeBitmap sourceBitmap = null;
    /**
     * Copy of the source that receives skin beautify in place. Stages never draw on it directly;
     * each render works on a fresh copy of it.
     */
    private NativeBitmap resultBitmap = null;

    private MakeupProcessor helper = null;
    /**
     * Reset by setSource so that skin beautify and the hair mask are applied exactly once per
     * source, however many times process runs.
     */
    private boolean paramsApplied = false;
    /**
     * The three masks are built together from one mask by prepareMasks; process refuses to render
     * until all three exist.
     */
    private NativeBitmap maskOne = null;
    private NativeBitmap maskThree = null;
    private NativeBitmap maskTwo = null;
    //用于在渲染线程中同步等待美妆回调
    private Object lock = new Object();
    /**
     * waiting and success are shared between the render thread and the makeup callback, guarded by
     * lock. runFilters also reads success after makeup to decide whether to continue.
     */
    private boolean waiting = false;
    private boolean success = false;
    /**
     * A single thread means renders queued by successive process calls run one at a time in call
     * order.
     */
    private final ExecutorService renderExecutor = Executors.newSingleThreadExecutor();

    public CloudFilterRenderer(Context context, String helperResourcePath) {
        this.context = context;
        helper = new MakeupProcessor(context, helperResourcePath);
    }

    /**
     * The plist is parsed through the asset manager and its first top-level entry is returned. A
     * failed parse reports error 4 and a missing first entry reports error 5, both returning null.
     */
    private MteDict loadDict(String absoluteCloudfilterPlistPath, ProgressListener listener) {
        MtePlistParser parser = new MtePlistParser();
        MteDict dict = parser.parse(absoluteCloudfilterPlistPath, context.getAssets());
        if (dict == null) {
            if (listener != null) {
                listener.onError(4);
            }
            return null;
        }
        MteDict dict2 = (MteDict) dict.objectForIndex(0);
        if (dict2 == null) {
            if (listener != null) {
                listener.onError(5);
            }
            return null;
        }
        return dict2;
    }

    private NativeBitmap processHair(NativeBitmap resultBmp, boolean isEnableHair, MteDict dict,
            ProgressListener listener) {

        NDebug.i("lier", "begin processHair");
        long time = 0L;
        // Hair is drawn only for exactly one face with hair enabled. Otherwise stage 0 is still
        // reported with time 0, so the listener gets one progress call per stage entry either way.
        if (faceData.getFaceCount() == 1 && isEnableHair) {//头发渲染
            long begin = System.currentTimeMillis();
            MteHairDrawProcessor.draw(resultBmp, faceData, interPoint, maskOne, maskTwo, maskThree,
                    dict);
            time = System.currentTimeMillis() - begin;
        }
        if (listener != null) {
            listener.onProgress(time, 0);
        }
        return resultBmp;
    }

    private void runFilters(final String absoluteCloudFilterResourcesPath, final NativeBitmap bmp, final MteDict dict,
            final boolean isEnableHair, final boolean isEnableMakeup,
            final boolean isEnableFilter, final boolean isEnableBackground, final ProgressListener listener) {

        // Entries of CloudFilterParam run in plist order, and each entry's CloudFilterType selects
        // the stage. The plist therefore decides stage order, and a type may appear more than
        // once.
        renderExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Reset before the loop so a failed makeup from an earlier render does not
                // suppress onSuccess for a render with no makeup entry.
                success = true;
                for (int i = 0; i < dict.size(); i++) {
                    MteDict item = (MteDict) dict.objectForIndex(i);
                    int filterType = item.intValueForKey("CloudFilterType");
                    switch (filterType) {
                        case 0:
                            processHair(bmp, isEnableHair, item, listener);
                            break;
                        case 1:
                            processMakeup(absoluteCloudFilterResourcesPath, bmp, isEnableMakeup,
                                    item, listener);
                            // A failed makeup recycles the working copy and ends the render
                            // without onSuccess. If the callback's onError4 path ran, the listener
                            // has already received its error code.
                            if (!success) { //美妆参数有问题，那这次渲染就无意义了
                                bmp.recycle();
                                return;
                            }
                            break;
                        case 2:
                            processFilter(absoluteCloudFilterResourcesPath, bmp, isEnableFilter,
                                    item, listener);
                            break;
                        case 3:
                            processBackground(absoluteCloudFilterResourcesPath, bmp,
                                    isEnableBackground, item, listener);
                            break;
                        // An unknown type with a listener recycles the copy and reports error 5.
                        // Without a listener, the entry is skipped and the loop continues.
                        default:
                            if (listener != null) {
                                bmp.recycle();
                                listener.onError(5);
                                return;
                            }
                            break;
                    }
                }
                // The bitmap handed to onSuccess is not recycled here afterwards, so its release
                // is left to the listener.
                if (listener != null && success) {
                    listener.onSuccess(bmp);
                }
            }
        });
    }

    private void processMakeup(String absoluteCloudFilterResourcesPath, NativeBitmap resultBmp,
            boolean isEnableMakeup, MteDict dict,
            final ProgressListener listener) {
        // Stays false when makeup is disabled or applyMakeup returns false; in that case stage 1
        // is reported with time 0 at the end.
        boolean needCallback = false;
        final long begin = System.currentTimeMillis();
        NDebug.i("lier", "begin processMakeup");
        //妆容渲染
        if (isEnableMakeup) {
            helper.setMaterialDir2(absoluteCloudFilterResourcesPath + "/makeup");
            String preset_name = dict.stringValueForKey("MakeupPlist");
            String plistPath = absoluteCloudFilterResourcesPath + "/" + preset_name;
            final NativeBitmap finalBmp = resultBmp;
            // waiting is raised before applyMakeup so that a callback firing before the wait loop
            // still clears it, and the loop then does not block.
            synchronized (lock) {
                waiting = true;
                success = false;
            }
            needCallback = helper.applyMakeup(sourceBitmap, finalBmp, faceData, plistPath,
                    new MakeupProcessor.MakeupCallback() {
                        @Override
                        public void onError4(int errorCode) {
                            synchronized (lock) {
                                waiting = false;//放行
                                success = false;//此次渲染作废
                                lock.notifyAll();
                            }
                            if (listener != null) {
                                listener.onError(errorCode);
                            }
                        }

                        @Override
                        public void onComplete(NativeBitmap maskOne) {
                            if (maskOne != null) {
                                // The parameter named maskOne shadows the hair mask field. The
                                // bitmap drawn over the working copy and then recycled is the
                                // callback's result, not the field.
                                NativeCanvas canvas = new NativeCanvas(finalBmp);
                                canvas.drawBitmap(maskOne, null, null);
                                maskOne.recycle();
                                synchronized (lock) {
                                    waiting = false;//放行
                                    success = true;
                                    lock.notifyAll();
                                }
                                //美妆渲染完毕回调，通知界面刷新一次
                                if (listener != null) {
                                    // The reported time runs from the start of processMakeup, so
                                    // it includes the time the render thread spent waiting.
                                    listener.onProgress(System.currentTimeMillis() - begin, 1);
                                }
                            } else {
                                synchronized (lock) {
                                    waiting = false;//放行
                                    success = false;//此次渲染作废
                                    lock.notifyAll();
                                }
                            }
                        }
                    }
            );
            //同步等待回调被执行
            synchronized (lock) {
                // Waiting in a loop re-checks the flag after spurious wakeups. An interrupt is
                // printed and waiting resumes.
                while (waiting) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        //未进行美妆渲染，回调一次界面刷新
        if (!needCallback && listener != null) {
            listener.onProgress(0L, 1);
        }
    }

    private NativeBitmap processFilter(String absoluteCloudFilterResourcesPath, NativeBitmap resultBmp,
            boolean isEnableFilter, MteDict dict, ProgressListener listener) {
        NDebug.i("lier", "begin processFilter");
        long time = 0L;
        //滤镜渲染
        if (isEnableFilter) {
            // The FilterOnline value is a config file name relative to the resources root, and
            // FilterAlpha comes from the same stage entry.
            String configPath = absoluteCloudFilterResourcesPath + "/"
                    + dict.stringValueForKey("FilterOnline");
            long begin = System.currentTimeMillis();
            float configAlpha = dict.floatValueForKey("FilterAlpha");
            FilterProcessor.renderProc_online(resultBmp, faceData, interPoint, configPath, false,
                    configAlpha, maskOne, maskTwo);
            time = System.currentTimeMillis() - begin;
        }
        if (listener != null) {
            listener.onProgress(time, 2);
        }
        return resultBmp;
    }

    private NativeBitmap processBackground(String absoluteCloudFilterResourcesPath, NativeBitmap resultBmp,
            boolean isEnableBackground, MteDict dict, ProgressListener listener) {
        NDebug.i("lier", "begin processBackground");
        long time = 0L;
        //背景渲染
        if (isEnableBackground) {
            String backgroundPicPath = dict.stringValueForKey("backgroundPath");
            long begin = System.currentTimeMillis();
            // The background image path is built by joining the resources root and the entry's
            // backgroundPath. It is recycled right after drawing.
            NativeBitmap backGround = MteImageLoader
                    .loadImageFromFileToNativeBitmap(
                            absoluteCloudFilterResourcesPath
                                    + "/" + backgroundPicPath,
                            -1);
            MteHairDrawProcessor
                    .DrawBackground(resultBmp, backGround, maskOne, dict,
                            absoluteCloudFilterResourcesPath);
            backGround.recycle();
            time = System.currentTimeMillis() - begin;
        } else {  //背景渲染:做灰景
            // With background disabled, a filmFocus blur is applied instead, so a stage 3 entry
            // always changes the bitmap.
            long begin = System.currentTimeMillis();
            BlurProcessor.filmFocus(resultBmp, faceData, 0.12f, 1.35f, 0.8f, 0.5f, 0.32f, 0.18f,
                    8.0f, false);
            time = System.currentTimeMillis() - begin;
        }
        if (listener != null) {
            listener.onProgress(time, 3);
        }
        return resultBmp;
    }

    /**
     * 在适当的时机调用，清理资源
     */
    public void release() {
        // shutdown stops new renders from being accepted but does not interrupt one already
        // queued. sourceBitmap is not recycled because the caller passed it in and still holds it.
        renderExecutor.shutdown();
        if (helper != null) {
            helper.release();
        }
        if (maskOne != null) {
            maskOne.recycle();
        }
        if (maskThree != null) {
            maskThree.recycle();
        }
        if (maskTwo != null) {
            maskTwo.recycle();
        }
        if (resultBitmap != null) {
            resultBitmap.recycle();
        }
    }

    public void prepareMasks(NativeBitmap mask) {
        // A null mask is ignored. Masks are rebuilt only while one of them is missing, so once all
        // three exist, later calls with a different mask have no effect.
        if (mask != null) {
            if (maskOne == null || maskTwo == null || maskThree == null) {
                maskOne = NativeBitmap.createBitmap();
                maskTwo = NativeBitmap.createBitmap();
                maskThree = NativeBitmap.createBitmap();
                MteHairDrawProcessor.OneMaskToThreeMask(mask, maskOne, maskTwo, maskThree);
            }
        }
    }

    /**
     * 为渲染器设置图片
     *
     * @param source 原始图片
     */
    public void setSource(NativeBitmap source, FaceData fData, InterPoint face) {
        //回收掉已存在的bitmap
        if (resultBitmap != null) {
            resultBitmap.recycle();
        }
        this.sourceBitmap = source;
        // source must be non-null because copy is called on it; the source itself is kept by
        // reference, while the result is a separate copy.
        this.resultBitmap = sourceBitmap.copy();
        this.faceData = fData;
        this.interPoint = face;
        //重置美肤是否完成标记
        paramsApplied = false;
    }

    /**
     * 开始进行成片渲染
     *
     * @param absoluteCloudFilterResourcesPath 各个滤镜效果对应的素材根目录，其中包含cloudfilter.plist
     * @param isEnableHair                     是否开启头发
     * @param isEnableMakeup                   是否开启美妆
     * @param isEnableFilter                   是否开启滤镜
     * @param isEnableBackground               是否开启背景
     * @param listener                         回调，目前用于反馈每项效果渲染时长
     */
    public void process(final String absoluteCloudFilterResourcesPath,
            final boolean isEnableHair,
            final boolean isEnableMakeup,
            final boolean isEnableFilter,
            final boolean isEnableBackground,
            final ProgressListener listener) {
        // Validation and skin beautify are serialized across callers; the stages themselves run
        // later on the executor, after this lock is released.
        synchronized (this) {
            // Checks run in this order with these codes: null path 3, no source 2, no face data 6,
            // no interpolated points 7, any missing mask 8, then plist failures 4 or 5.
            if (absoluteCloudFilterResourcesPath == null) {
                if (listener != null) {
                    listener.onError(3);
                }
                return;
            }
            if (sourceBitmap == null) {
                if (listener != null) {
                    listener.onError(2);
                }
                return;
            }
            if (faceData == null) {
                if (listener != null) {
                    listener.onError(6);
                }
                return;
            }
            if (interPoint == null) {
                if (listener != null) {
                    listener.onError(7);
                }
                return;
            }
            //Mask
            if (maskOne == null || maskTwo == null || maskThree == null) {
                if (listener != null) {
                    listener.onError(8);
                }
                return;
            }
            MteDict plist = loadDict(absoluteCloudFilterResourcesPath + "/cloudfilter.plist", listener);
            if (plist == null) {
                return;
            }
            // CloudFilterParam holds the ordered stage entries that runFilters walks.
            MteDict dict = plist.dictForKey("CloudFilterParam");
            if (dict == null) {
                if (listener != null) {
                    listener.onError(5);
                }
                return;
            }
            //美肤渲染
            if (!paramsApplied) {//没有应用美肤，美肤渲染
                // Skin beautify modifies resultBitmap in place, and the hair mask given to the
                // helper is maskTwo.
                helper.autoSkinBeauty(resultBitmap, faceData);
                helper.applyHairMask(maskTwo);
                paramsApplied = true;
            }
            // Handing the stages a copy keeps resultBitmap untouched. For example, two process
            // calls with different toggles both start from the same beautified image.
            runFilters(absoluteCloudFilterResourcesPath, resultBitmap.copy(), dict, isEnableHair,
                    isEnableMakeup, isEnableFilter, isEnableBackground, listener);
        }
    }

}
