/*
 * Holds a single photo patch on the bottom layer, sized from the root patch, and trims the frame
 * to the photo's aspect ratio. The world must be assembled before a photo is applied: assemble
 * undoes any earlier assembly and adds the photo patch. applyBitmap then checks the photo bounds,
 * hands the bitmap to the photo patch, and trims the root and the photo to the bitmap's ratio.
 * setRenderedImage runs these in that order. The assembled flag is what reset checks before
 * rebuilding the root bound and the photo patch.
 */
package com.renvozo.meitupic.materialcenter.core.frame.simple_frame;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.ImagePatch;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.ImagePatchDrawable;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.LayerPolicy;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PatchedWorld;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PatchedWorldBuilder;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.VisualPatch;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.VisualPatchBuilder;
import com.renvozo.meitupic.materialcenter.core.utils.MethodNameUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 此世界含有相框可以直接加载图片的 patch<br/>
 * Note:该类负责处理图片位置和相框尺寸的关系。
 */
public class SimpleFrameWorld extends PatchedWorld implements SimpleFrame {

    private static final String tag = SimpleFrameWorld.class.getSimpleName();
    /**
     * 相框名称，在本类中只是用来作为一个标识符<br/>
     */
    private String name;
    /**
     * 相框是否可用
     */
    private boolean enabled = true;

    private long frameId = -1;
    /**
     * 是否装配
     */
    protected AtomicBoolean assembled;
    /**
     * 相册图片
     */
    protected ImagePatch imagePatch; // 层级永远最底

    /**
     * createImagePatch must run after super(builder), because it reads sizes from the root patch
     * set up there.
     */
    public SimpleFrameWorld(SimpleFrameBuilder builder) {
        super(builder);
        assembled = new AtomicBoolean(false);
        frameId = builder.frameId;
        createImagePatch();
    }

    /**
     * 调整相框大小以适应图片的宽高比
     *
     * @param aspectRatio 预期宽高比
     */
    public void applyAspectRatio(float aspectRatio) {
        float originRatio = (float) imagePatch.getIntrinsicWidth() / imagePatch.getIntrinsicHeight();
        if (originRatio == aspectRatio) {
            return;
        }
        if (aspectRatio > originRatio) {
            /* 需要 clip 相框 */
            final int offsetY = (int) (imagePatch.getIntrinsicWidth() / aspectRatio) - imagePatch.getIntrinsicHeight();
            /* 调整相框尺寸 */
            imagePatch.clipIntrinsicBound(new Rect(imagePatch.getIntrinsicBound().left, imagePatch.getIntrinsicBound().top, imagePatch.getIntrinsicBound().right, imagePatch.getIntrinsicBound().bottom + offsetY));
            mRootPatch.clipIntrinsicBound(new Rect(mRootPatch.getIntrinsicBound().left, mRootPatch.getIntrinsicBound().top, mRootPatch.getIntrinsicBound().right, mRootPatch.getIntrinsicBound().bottom + offsetY));
        } else {
            /* 需要 clip 相框 */
            final int offsetX = (int) (imagePatch.getIntrinsicHeight() * aspectRatio) - imagePatch.getIntrinsicWidth();
            /* 调整相框尺寸 */
            imagePatch.clipIntrinsicBound(new Rect(imagePatch.getIntrinsicBound().left, imagePatch.getIntrinsicBound().top, imagePatch.getIntrinsicBound().right + offsetX, imagePatch.getIntrinsicBound().bottom));
            mRootPatch.clipIntrinsicBound(new Rect(mRootPatch.getIntrinsicBound().left, mRootPatch.getIntrinsicBound().top, mRootPatch.getIntrinsicBound().right + offsetX, mRootPatch.getIntrinsicBound().bottom));
        }


    }

    public void setFrameId(long frameId) {
        this.frameId = frameId;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Resetting first means any earlier trimming is undone before the photo patch is added again.
     * As shown, this always returns true.
     */
    public boolean assemble() {
        if (isAssembled()) {
            reset();
        }
        addPatch(imagePatch, false);
        assembled.set(true);
        return true;
    }

    @Override
    public ImagePatch getFrameConfig() {
        return imagePatch;
    }

    /**
     * 滤镜路径由素材配置记在相框名称里。
     */
    @Override
    public String getFilterPath() {
        return name;
    }

    @Override
    public boolean isFilterEnabled() {
        return enabled;
    }

    /**
     * 每次应用都按当前照片重新渲染。
     */
    @Override
    public boolean needsRender() {
        return true;
    }

    /**
     * 装配后放入渲染好的图片,相框按图片比例收缩。
     */
    @Override
    public void setRenderedImage(Bitmap rendered) {
        // Assembling first rebuilds the root and photo at their default size, so repeated images
        // do not compound each other's aspect-ratio trimming.
        assemble();
        applyBitmap(rendered);
    }

    public boolean applyBitmap(Bitmap bitmap) {
        // Bounds are checked before the bitmap, so an unassembled or fully covered photo area
        // fails even with a good bitmap.
        if (!hasValidBounds()) {
            Log.e(tag, "## Frame failed: " + MethodNameUtils.getCurrentMethodName() + " => Patches not assembled or photo rect not valid.");
            return false;
        }

        if (bitmap == null || bitmap.isRecycled()) {
            Log.e(tag, "## Frame failed: " + MethodNameUtils.getCurrentMethodName() + " => Given photo is null or recycled.");
            return false;
        } else {
            imagePatch.setImage(bitmap);
            imagePatch.setDelegatedImage(bitmap);
            // The ratio is taken from the bitmap's own width and height, and the trimming then
            // changes the bounds that hasValidBounds checks.
            applyAspectRatio((float) bitmap.getWidth() / bitmap.getHeight());
        }

        return true;
    }

    public void reset() {
        // A world that was never assembled is left untouched.
        if (assembled.get()) {
            resetRootPatchToDefaultBound();
            createImagePatch();
            clearLayeredPatches();
            assembled.set(false);
        }
    }

    public boolean isAssembled() {
        return assembled.get();
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ImagePatch getImagePatch() {
        return imagePatch;
    }

    public void createImagePatch() {
        // The photo patch covers the root's full intrinsic size and is rebuilt on each reset,
        // which drops any clipping from the previous assembly.
        imagePatch = new ImagePatch(new VisualPatchBuilder(
                mRootPatch.getWorldWidth()
                , mRootPatch.getWorldHeight()
                , mRootPatch.getIntrinsicWidth()
                , mRootPatch.getIntrinsicHeight())
                .setHoldsImage(true).build());
        imagePatch.addNonBackgroundPatchDrawable(new ImagePatchDrawable(imagePatch));
        imagePatch.setLayerPolicy(LayerPolicy.BOTTOM);
    }

    protected boolean hasValidBounds() {
        // Both width and height must be above zero; a zero-size photo area fails here.
        return imagePatch.getIntrinsicBound().width() > 0 && imagePatch.getIntrinsicBound().height() > 0;
    }

    public static class SimpleFrameBuilder extends PatchedWorldBuilder {

        private long frameId = -1;

        @Override
        public PatchedWorld build() {
            return create();
        }

        public SimpleFrameWorld create() {
            return new SimpleFrameWorld(this);
        }
    }

}
