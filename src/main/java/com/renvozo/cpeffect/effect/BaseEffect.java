/*
 * Base class for an effect drawn on a CompoundEffectPreview: it holds one EffectImage (a bitmap
 * and its offset), an optional frozen copy, and paint and scale settings, and leaves touch
 * handling and image creation to subclasses. setImage goes through applyImage, which builds the
 * image from an injected ImageFactory, from the subclass, or as a centred default fitted to the
 * preview, then pushes the same image to every sub-effect. A sub-effect that receives a shared
 * image is disabled, so its draw does nothing until it is enabled again. draw rebuilds the image
 * when the bitmap field no longer matches it, and release recycles the bitmaps this effect refers
 * to.
 */
package com.renvozo.cpeffect.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.cpeffect.widget.CompoundEffectPreview;
import com.renvozo.library.uxkit.util.codingUtil.TouchEventHelper.TouchState;

import java.util.ArrayList;

public abstract class BaseEffect {
    private static final String TAG = BaseEffect.class.getSimpleName();
    protected Bitmap bitmap = null;
    /**
     * Taken on the first load only; draw uses it, at imageX and imageY, when useCopy is set.
     */
    protected Bitmap bitmapCopy = null;
    protected EffectImage currentImage;
    protected float density;
    protected boolean enabled;
    protected String effectName;
    /**
     * Stays true until the first accepted setImage; it decides whether the old bitmap is recycled
     * and whether a copy and a starting position are taken.
     */
    private boolean firstLoad = true;
    private ImageFactory imageFactory;
    /**
     * Recorded from the first image's offset; later images don't move it.
     */
    protected float imageX;
    protected float imageY;
    protected int imageWidth;
    protected int imageHeight;
    protected float maxScale;
    protected float minScale;
    protected Paint paint;
    protected CompoundEffectPreview preview = null;
    protected ArrayList<BaseEffect> subEffects;
    protected boolean useCopy = false;
    protected boolean visible = false;

    public interface ImageFactory {
        EffectImage createImage(View view, Bitmap bitmap);
    }

    public abstract boolean onDraw(Canvas canvas);

    public abstract boolean onTouchDown(MotionEvent motionEvent, TouchState touchState);

    public abstract boolean onTouchMove(MotionEvent motionEvent, TouchState touchState);

    public abstract boolean onTouchPointerDown(MotionEvent motionEvent, TouchState touchState);

    public abstract boolean onTouchPointerUp(MotionEvent motionEvent, TouchState touchState);

    public abstract boolean onTouchUp(MotionEvent motionEvent, TouchState touchState);

    protected abstract EffectImage createEffectImage(Bitmap bitmap);

    public BaseEffect(CompoundEffectPreview preview) {
        this.maxScale = 4.0f;
        this.minScale = 0.5f;
        // Flag 3 is ANTI_ALIAS_FLAG | FILTER_BITMAP_FLAG (1 | 2).
        this.paint = new Paint(3);
        this.enabled = true;
        this.effectName = "individual_image_effect";
        this.preview = preview;
        this.subEffects = new ArrayList<>();
        // preview must be non-null, since density is read from it here.
        this.density = preview.getResources().getDisplayMetrics().density;
    }

    public CompoundEffectPreview getPreview() {
        return this.preview;
    }

    /**
     * autoRelease recycles the previous bitmap before it is replaced; makeCopy takes an immutable
     * snapshot of the new bitmap.
     */
    private void applyImage(Bitmap image, boolean autoRelease, boolean makeCopy) {
        if (autoRelease) {
            recycleImage();
        }
        this.imageWidth = image.getWidth();
        this.imageHeight = image.getHeight();
        if (this.imageFactory != null) {
            // A factory, when set, takes precedence over both the subclass image and the default
            // image.
            this.currentImage = this.imageFactory.createImage(this.preview, image);
        } else {
            this.currentImage = createEffectImage(image);
            if (this.currentImage == null || this.currentImage.getBitmap() == null) {
                // Falls back when the subclass returns no image, or one without a bitmap.
                this.currentImage = createDefaultImage(image);
            }
        }
        if (this.firstLoad) {
            this.imageX = this.currentImage.getOffsetX();
            this.imageY = this.currentImage.getOffsetY();
        }
        this.bitmap = this.currentImage.getBitmap();
        // The name becomes the bitmap's hash code in decimal, while setEffectImage uses an
        // "Image@0x" hex form.
        setEffectName(String.format("%s", new Object[]{Integer.valueOf(this.bitmap.hashCode())}));
        if (makeCopy) {
            // The copy reference is later handed to sub-effects by shareImageWith.
            this.bitmapCopy = this.bitmap.copy(this.bitmap.getConfig(), false);
        }
        for (BaseEffect subEffect : this.subEffects) {
            shareImageWith(subEffect);
        }
    }

    /**
     * Example: a 1080x1920 preview with paddings of 20 and 40 gives a 1040x1840 box; a 2000x1000
     * bitmap scales to 1040x520 and sits at offset (20, 700), computed with integer division.
     */
    protected EffectImage createDefaultImage(Bitmap originBitmap) {
        float hmin = this.preview.getMinimalHorizontalPadding();
        float vmin = this.preview.getMinimalVerticalPadding();
        Bitmap rebornBitmap = BitmapUtil.scaleBitmap(originBitmap, (int) (((float) this.preview.getWidth()) - (hmin * 2.0f)), (int) (((float) this.preview.getHeight()) - (2.0f * vmin)), false);
        return new EffectImage(rebornBitmap, (float) ((this.preview.getWidth() - rebornBitmap.getWidth()) / 2), (float) ((this.preview.getHeight() - rebornBitmap.getHeight()) / 2), this.maxScale, this.minScale, true);
    }

    public void setImage(Bitmap image) {
        if (image != null && !image.isRecycled()) {
            // On the first call the old bitmap is kept and a copy is made; later calls recycle the
            // old bitmap and skip the copy. Null or recycled images are ignored.
            applyImage(image, !this.firstLoad, this.firstLoad);
            this.firstLoad = false;
        }
    }

    protected void setEffectImage(EffectImage image) {
        this.currentImage = image;
        this.bitmap = this.currentImage.getBitmap();
        setEffectName(String.format("Image@0x%x", new Object[]{Integer.valueOf(this.bitmap.hashCode())}));
    }

    public void setEffectName(String effectName) {
        this.effectName = effectName;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Shares only between effects on the same preview; the target receives this effect's
     * EffectImage and copy references, not duplicates, and is disabled.
     */
    public boolean shareImageWith(BaseEffect targetEffect) {
        if (targetEffect == null || this.currentImage == null) {
            return false;
        }
        if (this.preview != targetEffect.getPreview()) {
            Log.e(TAG, "Try to share image with a non-cooperate effect!");
            return false;
        }
        targetEffect.setEnabled(false);
        targetEffect.setEffectImage(this.currentImage);
        targetEffect.setBitmapCopy(this.bitmapCopy);
        return true;
    }

    protected void setBitmapCopy(Bitmap bitmapCopy) {
        this.bitmapCopy = bitmapCopy;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setUseCopy(boolean useCopy) {
        this.useCopy = useCopy;
    }

    /**
     * True when the bitmap field has been pointed away from the current image's bitmap while the
     * effect is enabled.
     */
    protected boolean isImageChanged() {
        return this.enabled && this.currentImage != null && this.currentImage.getBitmap() != this.bitmap;
    }

    public boolean draw(Canvas canvas) {
        if (isImageChanged()) {
            // Rebuilds currentImage around the replacement bitmap, without recycling or copying.
            applyImage(this.bitmap, false, false);
        }
        if (this.currentImage == null || !this.enabled) {
            return false;
        }
        // With useCopy it draws the copy, or the live bitmap if there is no copy, at the
        // first-load position; otherwise it draws the live bitmap at the current image's offset.
        canvas.drawBitmap(this.useCopy ? this.bitmapCopy != null ? this.bitmapCopy : this.bitmap : this.bitmap, this.useCopy ? this.imageX : this.currentImage.getOffsetX(), this.useCopy ? this.imageY : this.currentImage.getOffsetY(), this.paint);
        return true;
    }

    /**
     * Sub-effects given these bitmaps through shareImageWith point at the same objects.
     */
    public void release() {
        recycleImage();
        if (this.bitmapCopy != null && !this.bitmapCopy.isRecycled()) {
            this.bitmapCopy.recycle();
            this.bitmapCopy = null;
        }
    }

    protected void recycleImage() {
        // The field is set to null after recycling, so a second call skips it.
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
    }
}
