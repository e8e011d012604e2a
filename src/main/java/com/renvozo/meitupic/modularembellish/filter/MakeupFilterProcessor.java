/*
 * Applies a makeup effect, described by a config file under the filter's content directory, to the
 * image of an image-processing pipeline and writes the rendered result back into that pipeline.
 * setup must run first, because onPipelineReady reads the procedure, filter, resource path and
 * preview flag it stores. onPipelineReady drives the whole flow. It loads the preview or full
 * processed image and its face data into the shared MtImageControl instance and the native
 * surface, then parses and applies the makeup data and triggers a render. It blocks on a latch
 * until the render-complete callback fires or 45 seconds pass, then replaces the pipeline image
 * with the rendered bitmap.
 */
package com.renvozo.meitupic.modularembellish.filter;

import android.graphics.Bitmap;

import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.BitmapUtils;
import com.renvozo.image_process.ImageProcessPipeline;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.ImageState;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.makeup.MteMakeup3XNativeBaseClass;
import com.renvozo.makeup.image.MtImageControl;
import com.renvozo.makeup.parse.MakeupData;
import com.renvozo.makeup.parse.MakeupDataHelper;
import com.renvozo.makeup.render.MakeupAdvanceRender;
import com.renvozo.makeup.render.MakeupSetting;
import com.renvozo.makeup.surface.MakeupAdvanceSurface;
import com.renvozo.makeup.tool.BitmapData;
import com.renvozo.meitupic.materialcenter.core.entities.FilterEntity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 妆容
 */
public class MakeupFilterProcessor implements ImageProcessProcedure.PipelineCallback {
    /**
     * Set only by setup and read by onPipelineReady, so calling onPipelineReady before setup
     * dereferences null fields.
     */
    private ImageProcessProcedure procedure;
    private FilterEntity filter;
    private String resourcePath;
    private boolean preview;
    /**
     * After a successful loadImage this holds 0..faceCount-1, but only the first entry is handed
     * to the surface.
     */
    private int[] faceIndices;//已检测到的人脸索引
    static {
        // The surface's renderer is native and loads nothing itself.
        MteMakeup3XNativeBaseClass.loadMakeup3XLibrary();
    }

    private final MakeupAdvanceSurface surface = new MakeupAdvanceSurface();

    /**
     * Disables every beauty option listed here and sets the beauty alpha to 0 on the surface. It
     * runs after each successful image load, so each newly loaded image starts with these options
     * off.
     */
    private void resetMakeupSetting() {
        MakeupSetting makeupSetting = new MakeupSetting();
        makeupSetting.setbAutoContrast(false);
        makeupSetting.setbAdjustTune(false);
        makeupSetting.setbCleanFleck(false);
        makeupSetting.setbProtectMidEyebrow(false);
        makeupSetting.setbBrightEye(false);
        makeupSetting.setbDarkCircles(false);
        makeupSetting.setbCulateBeautify(false);
        makeupSetting.setbThinFace(false);
        makeupSetting.setbBigEye(false);
        makeupSetting.setbTune(false);
        makeupSetting.setbTeethWhiten(false);
        makeupSetting.setnBeautyAlpha(0);
        makeupSetting.setHalfFace(false);
        makeupSetting.setMakeupTest(false);
        makeupSetting.setAddExtWhite(false);
        surface.DoAdvancedMeiYanProc(makeupSetting);
    }

    /**
     * Stores references only and returns this so the call can be chained.
     */
    public MakeupFilterProcessor setup( ImageProcessProcedure procedure, FilterEntity filter, String resourcePath, boolean preview) {
        this.procedure = procedure;
        this.filter = filter;
        this.resourcePath = resourcePath;
        this.preview = preview;
        return this;
    }

    /**
     * Starts a render; the surface reports completion through onMuEffectRenderCompleted on the
     * registered listener.
     */
    public void updateEffect() {
        surface.updateMuEffect();
    }

    /**
     * 加载图片数据
     *
     * @param bitmap       The image to be processed.
     * @param showMaxSize  This parameter indicates the image show long edge in screen.
     * @param faceDetetect Face information of the image.
     */
    public void loadImage(NativeBitmap bitmap, int showMaxSize, FaceData faceDetetect) {
        // An invalid bitmap or missing or faceless face data leaves the previously loaded image
        // and settings in place.
        if (!BitmapUtils.isValid(bitmap) || faceDetetect == null || faceDetetect.getFaceCount() <= 0) {
            return;
        }
        // MtImageControl.instance() is a shared singleton, so the show size and image set here are
        // what getResultBitmap later reads back.
        MtImageControl.instance().setMaxShowSize(showMaxSize);
        MtImageControl.instance().loadFromImageNativeBitmap(bitmap);

        int faceCount = faceDetetect.getFaceCount();
        // one index per detected face
        int[] index = new int[faceCount];
        // For example, three detected faces give {0, 1, 2}.
        for (int i = 0; i < index.length; i++) {
            index[i] = i;
        }
        faceIndices = index;

        // The guard above ensures faceCount is at least 1, so index 0 always exists here.
        surface.loadImage(MtImageControl.instance(), faceDetetect, faceIndices[0]);
        resetMakeupSetting();
    }

    @Override
    public void onPipelineReady(ImageProcessPipeline pipeline) {
        long current = System.nanoTime();
        // The latch starts at 1 and is released by the render-complete callback. The listener is
        // registered before loading and rendering begin so that the callback cannot be missed.
        final CountDownLatch downLatch = new CountDownLatch(1);
        setGlRunListener(new EmptyGLRunListener() {
            @Override
            public void onMuEffectRenderCompleted() {
                downLatch.countDown();
            }
        });
        // The long edge becomes the show size; for example, a 1080x1920 image gives 1920.
        if (preview) {
            loadImage(procedure.getPreviewProcessedImage(),
                    Math.max(procedure.getPreviewProcessedImage().getWidth(), procedure.getPreviewProcessedImage().getHeight()),
                    procedure.mProcessPipeline.getFaceData());
        } else {
            loadImage(procedure.getProcessedImage(),
                    Math.max(procedure.getProcessedImage().getWidth(), procedure.getProcessedImage().getHeight()),
                    procedure.mProcessPipeline.getFaceData());
        }

        //res文件夹位于配置文件同级目录
        String configPath = filter.getContentDir() + resourcePath;
        // For example, "/a/b/makeup/config.plist" gives "/a/b/makeup/res". A path with no "/"
        // makes lastIndexOf return -1, and substring then throws StringIndexOutOfBoundsException.
        String mResourcePath = configPath.substring(0, configPath.lastIndexOf("/")) + "/" + "res";
        applyMakeup(configPath, mResourcePath, filter.getFilterAlpha());
        updateEffect();
        try {
            // The boolean that signals a timeout is not checked, and an interrupt is only printed,
            // so in both cases the result is read back anyway.
            downLatch.await(45, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        long tempCurrent = System.nanoTime();
        // Nanoseconds divided by 1,000,000 give whole milliseconds; for example, 250,000,000 ns
        // logs "250ms".
        Debug.d("MakeUpProcess", "GL render time: " + (tempCurrent - current) / (1000 * 1000) + "ms");
        current = tempCurrent;

        Bitmap bitmap = getResultBitmap();

        tempCurrent = System.nanoTime();
        Debug.d("MakeUpProcess", "get bitmap from GL: " + (tempCurrent - current) / (1000 * 1000) + "ms");
        current = tempCurrent;

        // If no valid bitmap came back, the pipeline image and state are left untouched.
        if (BitmapUtil.isBitmapValid(bitmap)) {
            NativeBitmap currPreviewProcessedImage = NativeBitmap.createBitmap();
            currPreviewProcessedImage.setImage(bitmap);
            // The face data already in the pipeline is passed along unchanged with the new image.
            procedure.mProcessPipeline.pipeline_replace(
                    currPreviewProcessedImage,
                    procedure.mProcessPipeline.getFaceData());
            if (preview) {
                procedure.mProcessPipeline.pipeline_to_state__fast(ImageState.PREVIEW_PROCESSED);
            } else {
                procedure.mProcessPipeline.pipeline_to_state__fast(ImageState.PROCESSED);
            }
            tempCurrent = System.nanoTime();
            Debug.d("MakeUpProcess", "create and replace NativeBitmap: " + (tempCurrent - current) / (1000 * 1000) + "ms");
        }
    }

    /**
     * A null listener is ignored, so the previously set listener stays in place.
     */
    public void setGlRunListener(final MakeupAdvanceRender.OnGLRunListener listener) {
        if (listener != null) {
            surface.setOnGLRunListener(listener);
        }
    }

    public void applyMakeup(String pathProperty, String resourcePath, int alpha) {
        // The same directory is passed as both resource arguments. A null result leaves the
        // surface's current makeup part unchanged.
        MakeupData data = MakeupDataHelper.parserMakeupData(pathProperty, resourcePath, resourcePath);
        if (data != null) {
            data.setMakeupAlpha(alpha);
            surface.setMakingUpPart(data);
        }
    }

    public Bitmap getResultBitmap() {
        return MtImageControl.instance().getImage(2, 1f);
    }

    //清空已加载的资源
    public void clearGlPool() {
        surface.resetGlPool();
    }

    /**
     * Also releases the shared MtImageControl singleton, which affects every other user of that
     * instance.
     */
    public void release() {
        surface.onDestroy();
        MtImageControl.instance().release();
    }

    /**
     * No-op implementation of every callback, so a caller can override only the one it needs, as
     * onPipelineReady does for render completion.
     */
    public static class EmptyGLRunListener implements MakeupAdvanceRender.OnGLRunListener {
        @Override
        public void onSetHairMaskEnd() {
        }

        @Override
        public void onLoadImageEnd() {
        }

        @Override
        public void onMuEffectRenderCompleted() {
        }

        @Override
        public void onSaveWithWaterEnd() {
        }

        @Override
        public void onSaveBitmap(boolean isFileExist, int faceCount, BitmapData bitmapData) {
        }
    }
}
