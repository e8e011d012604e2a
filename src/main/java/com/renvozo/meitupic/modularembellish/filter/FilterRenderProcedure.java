/*
 * Renders a filter onto an image pipeline's current bitmap as a pipeline callback. configure
 * stores the render settings and detection flags in volatile fields, and onPipelineReady later
 * reads them. An empty material path goes to renderProc; otherwise renderProc_online is used, with
 * or without body and hair masks. Those masks come from running both detectors in parallel, at
 * most once per bitmap set, and are cached in fields for later renders.
 */
package com.renvozo.meitupic.modularembellish.filter;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.core.processor.FilterProcessor;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.ImageProcessPipeline;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.library.uxkit.util.thread.ParallelTaskRunner;
import com.renvozo.meitupic.materialcenter.module.ModuleManager;

import java.util.List;

/**
 * FilterRenderProcedure：滤镜渲染操作过程
 *
 */
public class FilterRenderProcedure implements ImageProcessProcedure.PipelineCallback {
    private static final String TAG = FilterRenderProcedure.class.getSimpleName();

    /**
     * Settings written by configure and read in onPipelineReady; volatile makes each write visible
     * to whichever thread runs the callback, and the -1 defaults mark the unconfigured state.
     */
    private volatile int renderMode = -1;
    private volatile int renderLevel = -1;
    private volatile float strength = -1;
    private volatile String materialPath = null;
    private volatile boolean reverseFlag;

    //标记所使用滤镜的 渲染操作是否需要 进行人像检测
    private volatile boolean useFaceDetection = false;

    //是主人像图集检测还是副人像图集检测
    private volatile boolean useFirstBitmapSet = true;

    //是否进行过主人像图集检测
    private volatile boolean firstDetectionDone = false;

    // 人像、毛发检测结果(主图)
    private volatile Bitmap primaryBitmap;
    private volatile Bitmap secondaryBitmap;

    //是否进行过副人像图集检测
    private volatile boolean alternateDetectionDone = false;

    // 人像、毛发检测结果(副图)
    private volatile Bitmap alternatePrimaryBitmap;
    private volatile Bitmap alternateSecondaryBitmap;

    /**
     * 按需执行的人像检测,每组图集只执行一次
     */
    private void runDetection(@NonNull NativeBitmap toRunBitmap) {
        // Each set is detected at most once. The done flag is set even when the result list does
        // not hold exactly two bitmaps, so a failed detection is never retried and that set's
        // masks stay null.
        if (useFirstBitmapSet && !firstDetectionDone) {
            List<Bitmap> resultList = detectWithBothModels(toRunBitmap);
            if (resultList.size() == 2) {
                primaryBitmap = resultList.get(0);
                secondaryBitmap = resultList.get(1);
            }
            firstDetectionDone = true;
        } else if (!useFirstBitmapSet && !alternateDetectionDone) {
            List<Bitmap> resultList = detectWithBothModels(toRunBitmap);
            if (resultList.size() == 2) {
                alternatePrimaryBitmap = resultList.get(0);
                alternateSecondaryBitmap = resultList.get(1);
            }
            alternateDetectionDone = true;
        }
    }

    /**
     * 同时执行人像、毛发检测,获取结果列表
     *
     * @return 0 人像检测结果
     * 1 毛发检测结果
     */
    private List<Bitmap> detectWithBothModels(@NonNull NativeBitmap toRunBitmap) {
        // The body and hair detectors run as two parallel tasks on the same input. runDetection
        // reads index 0 as the body mask and index 1 as the hair mask, so this add order must
        // match the order runAll returns results in.
        ParallelTaskRunner<Bitmap> taskRunner = new ParallelTaskRunner<>();
        ParallelTaskRunner.Task<Bitmap, NativeBitmap> bodyTask = new ParallelTaskRunner.Task<Bitmap, NativeBitmap>(toRunBitmap) {
            @Override
            public Bitmap process(@NonNull NativeBitmap param) {//param:输入的人像图集
                return ModuleManager.getInstance().getBodyDetector().detect_nativeBitmap(param);
            }
        };
        ParallelTaskRunner.Task<Bitmap, NativeBitmap> hairTask = new ParallelTaskRunner.Task<Bitmap, NativeBitmap>(toRunBitmap) {
            @Override
            public Bitmap process(@NonNull NativeBitmap param) {
                return ModuleManager.getInstance().getHairDetector().detect_nativeBitmap(param);
            }
        };
        taskRunner.addTask(bodyTask).addTask(hairTask);
        return taskRunner.runAll();
    }


    /**
     * Stores every render setting and returns this for chaining. It does not clear either
     * detection-done flag, so a later configure with the same useFirstBitmapSet reuses that set's
     * cached masks instead of detecting again.
     */
    FilterRenderProcedure configure(int renderMode, int renderLevel,
                                    float strength, String materialPath,
                                    boolean reverseFlag, boolean useFaceDetection,
                                    boolean useFirstBitmapSet) {
        this.renderMode = renderMode;
        this.renderLevel = renderLevel;
        this.strength = strength;
        this.materialPath = materialPath;
        this.reverseFlag = reverseFlag;
        this.useFaceDetection = useFaceDetection;
        this.useFirstBitmapSet = useFirstBitmapSet;
        return this;
    }

    @Override
    public void onPipelineReady(ImageProcessPipeline pipeline) {
        if (pipeline != null) {
            // A strength of -1 means nothing has been configured yet, or -1 was passed explicitly,
            // so the callback renders nothing.
            if (strength != -1) {
                if (TextUtils.isEmpty(materialPath)) {
                    // 离线(或原图)滤镜
                    FilterProcessor.renderProc(
                            pipeline.current(),
                            pipeline.getFaceData(),
                            renderMode,
                            strength,
                            renderLevel);

                } else {
                    // For example, useFaceDetection true with getFaceCount() returning 0 skips
                    // detection and falls through to the mask-less renderProc_online call below.
                    if (useFaceDetection && pipeline.getFaceCount() != 0) {//所使用的滤镜 渲染操作需要 进行人像检测  且 人像数量不为0
                        runDetection(pipeline.current());

                        // Picks the cached pair that belongs to the set runDetection just handled.
                        // Either bitmap may be null when that set's detection did not return two
                        // results.
                        if (useFirstBitmapSet) {
                            FilterProcessor.renderProc_online(
                                    pipeline.current(),
                                    pipeline.getFaceData(),
                                    pipeline.getInterPoint(),
                                    materialPath, reverseFlag, strength,
                                    primaryBitmap, secondaryBitmap);
                        } else {
                            FilterProcessor.renderProc_online(
                                    pipeline.current(),
                                    pipeline.getFaceData(),
                                    pipeline.getInterPoint(),
                                    materialPath, reverseFlag, strength,
                                    alternatePrimaryBitmap, alternateSecondaryBitmap);
                        }
                    } else {
                        FilterProcessor.renderProc_online(
                                pipeline.current(),
                                pipeline.getFaceData(),
                                pipeline.getInterPoint(),
                                materialPath, reverseFlag, strength);
                    }
                }
            }
        }
    }

}
