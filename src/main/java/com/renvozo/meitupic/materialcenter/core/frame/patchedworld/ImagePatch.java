/*
 * Holds a bitmap layer of a frame together with its mask, its filter choice and its orientation
 * state. The builder carries layout and styling settings into the constructor. Bitmaps are loaded
 * later: the mask in loadManagedBitmapAndDrawables, and the image through setImage or the weather
 * icon loader. Both are handed to recycleManagedBitmap on release. Flip and right-angle rotation
 * are kept as flags plus a degree. The flip and rotate methods change the pixels and the flags
 * together, and setImage reapplies the stored flags to each new bitmap so it keeps the orientation
 * set earlier.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Parcel;
import android.text.TextUtils;

import com.renvozo.library.util.asset.AssetStreamProvider;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.weather.Weather;
import com.renvozo.util.BitmapChecker;

import java.io.File;
import java.io.IOException;

/**
 * 图片Patch
 */
public class ImagePatch extends VisualPatch {
    private static final String TAG = "ImagePatch";

    public static class ImagePatchBuilder extends VisualPatchBuilder {
        private String maskPath;
        private String multiplyImagePath;
        private boolean rotateMultiplyImageIfNeed = true;
        private long filterMaterialId;
        private String filterFilePath;
        private float filterAlpha = 1.0f;
        private ScaleType scaleType = ScaleType.FIT_XY;
        private ImageType imageType = ImageType.COMMON;
        private int weatherIconColor = 0;
        private boolean headOrFooting;
        private boolean hasSubstrate = false;
        private int substrateOutset = 0;

        public ImagePatchBuilder() {
            super();
        }

        public ImagePatchBuilder(int w, int h) {
            super(w, h);
        }

        public ImagePatchBuilder setMaskPath(String maskPath) {
            this.maskPath = maskPath;
            return this;
        }

        public ImagePatchBuilder setDefaultFilterMaterialId(long defaultFilterMaterialId) {
            this.filterMaterialId = defaultFilterMaterialId;
            return this;
        }

        public ImagePatchBuilder setFilterFilePath(String filterFilePath) {
            this.filterFilePath = filterFilePath;
            return this;
        }

        public ImagePatchBuilder setScaleType(ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        public ImagePatchBuilder setImageType(ImageType imageType) {
            this.imageType = imageType;
            return this;
        }

        public ImagePatchBuilder setWeatherIconColor(int weatherIconColor) {
            this.weatherIconColor = weatherIconColor;
            return this;
        }

        /**
         * Returns void, unlike the other setters, so it can't be chained.
         */
        public void setHeadOrFooting(boolean headOrFooting) {
            this.headOrFooting = headOrFooting;
        }

        public ImagePatchBuilder setHasSubstrate(boolean hasSubstrate) {
            this.hasSubstrate = hasSubstrate;
            return this;
        }

        public ImagePatchBuilder setSubstrateOutset(int substrateOutset) {
            this.substrateOutset = substrateOutset;
            return this;
        }

        public ImagePatch buildImagePatch() {
            return new ImagePatch(this);
        }

        @Override
        public VisualPatch build() {
            return buildImagePatch();
        }
    }

    public enum ImageType {
        COMMON(0), DYNAMIC_WEATHER_ICON(1);

        final int typeInt;

        ImageType(int typeInt) {
            this.typeInt = typeInt;
        }

        /**
         * Maps a stored int code back to a type, and any unknown code yields COMMON.
         */
        public static ImageType enumOf(int type) {
            for (ImageType imageType : ImageType.values()) {
                if (imageType.typeInt == type) {
                    return imageType;
                }
            }

            return COMMON;
        }
    }

    public enum ScaleType {
        FIT_XY(1), CENTER_CROP(6), CENTER_INSIDE(7), MATCH_WIDTH(8),SCALE_SQUARE(9);

        final int scaleType;

        ScaleType(int scaleType) {
            this.scaleType = scaleType;
        }
    }

    private ScaleType scaleType = ScaleType.FIT_XY;

    private boolean imageHorizontallyFlipped = false;

    private boolean imageVerticallyFlipped = false;

    /**
     * When changed by rotateImageRightAngleClockwise, the degree stays at 0, 90, 180 or 270, and
     * imageRightAngleRotated is true exactly when the degree isn't 0.
     */
    private boolean imageRightAngleRotated = false;
    private int imageRightAngleRotateDegree = 0;

    private boolean hasSubstrate = false;
    private int substrateOutset = 0;

    private String multiplyImagePath;

    private boolean rotateMultiplyImageIfNeed = true;

    private float filterAlpha = 1;

    /**
     * Only enableFilter changes this flag, and it leaves the filter id and path as they are.
     */
    private boolean filterEnabled = true;

    private long filterMaterialId;

    /**
     * Starts equal to filterMaterialId, and filterDifferFromDefault compares the two.
     */
    private long defaultFilterMaterialId;

    private String filterFilePath;

    /**
     * Marked transient, so Java serialization skips the image and mask bitmaps.
     */
    private transient Bitmap image;

    private ImageType imageType = ImageType.COMMON;

    private int weatherIconColor = 0;

    private String maskPath;

    private transient Bitmap maskBitmap;

    /**
     * Instance initializers run after super(builder), so this reads intrinsicHeight as the
     * superclass constructor left it and fixes the flag at construction. Later height changes,
     * such as the one in resolveDimensionsByScaleType, don't update it.
     */
    private final boolean isHeightResolvedDynamic = intrinsicHeight == 0; //图片尺寸的高度是否是高度自适应的

    private boolean isHeadOrFooting;

    public ImagePatch(ImagePatchBuilder builder) {
        super(builder);
        scaleType = builder.scaleType;
        maskPath = builder.maskPath;
        multiplyImagePath = builder.multiplyImagePath;
        // Both ids start from the builder's value, so filterDifferFromDefault is false until
        // setFilterMaterialId or setDefaultFilterMaterialId changes one of them.
        defaultFilterMaterialId = filterMaterialId = builder.filterMaterialId;
        filterFilePath = builder.filterFilePath;
        filterAlpha = builder.filterAlpha;
        imageType = builder.imageType;
        weatherIconColor = builder.weatherIconColor;
        rotateMultiplyImageIfNeed = builder.rotateMultiplyImageIfNeed;
        isHeadOrFooting = builder.headOrFooting;
        hasSubstrate = builder.hasSubstrate;
        substrateOutset = builder.substrateOutset;
    }

    /**
     * Only the superclass copies state here; the image-specific fields keep their declared
     * defaults.
     */
    public ImagePatch(VisualPatch visualPatch) {
        super(visualPatch);
    }

    /**
     * Reads only what the superclass reads from the parcel, and the image-specific fields keep
     * their defaults.
     */
    protected ImagePatch(Parcel in) {
        super(in);
    }

    /**
     * Mirrors the image around its centre with a negative scale and swaps in the new bitmap. When
     * the image isn't valid it returns false and changes nothing, and the callers use that result
     * to decide whether to toggle their flags.
     */
    private boolean flipImageImpl(boolean flipHorizontal, boolean flipVertical) {
        if (BitmapUtil.isBitmapValid(image)) {
            Matrix matrix = new Matrix();
            matrix.postScale(flipHorizontal ? -1.0f : 1.0f, flipVertical ? -1.0f : 1.0f, image.getWidth() / 2, image.getHeight() / 2);
            image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
            return true;
        }
        return false;
    }

    /**
     * Rotates by the given degrees. createBitmap sizes the result to the rotated bounds, so a 400
     * by 300 image becomes 300 by 400 at 90 degrees.
     */
    private boolean rotateRightAngleImpl(int degree) {
        if (BitmapUtil.isBitmapValid(image)) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
            return true;
        }
        return false;
    }

    public void enableFilter(boolean enable) {
        filterEnabled = enable;
    }

    public boolean filterDifferFromDefault() {
        return defaultFilterMaterialId != filterMaterialId;
    }

    public long getDefaultFilterMaterialId() {
        return defaultFilterMaterialId;
    }

    public float getFilterAlpha() {
        return filterAlpha;
    }

    public String getFilterFilePath() {
        return filterFilePath;
    }

    public long getFilterMaterialId() {
        return filterMaterialId;
    }

    public Bitmap getImage() {
        return image;
    }

    /**
     * Both size getters return 0 when no image is set.
     */
    public int getImageHeight() {
        return image != null ? image.getHeight() : 0;
    }

    public int getImageRightAngleRotateDegree() {
        return imageRightAngleRotateDegree;
    }

    public ImageType getImageType() {
        return imageType;
    }

    public int getImageWidth() {
        return image != null ? image.getWidth() : 0;
    }

    public Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    public String getMaskPath() {
        return maskPath;
    }

    public String getMultiplyImagePath() {
        return multiplyImagePath;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public int getSubstrateOutset() {
        return substrateOutset;
    }

    public int getWeatherIconColor() {
        return weatherIconColor;
    }

    public boolean hasSubstrate() {
        return hasSubstrate;
    }

    /**
     * The flag changes only if the pixels were flipped, which keeps the flag and the bitmap in
     * step.
     */
    public void horizontalFlipImage() {
        if (flipImageImpl(true, false)) {
            imageHorizontallyFlipped = !imageHorizontallyFlipped;
        }
    }

    public boolean isFilterEnabled() {
        return filterEnabled;
    }

    public boolean isHeadOrFooting() {
        return isHeadOrFooting;
    }

    public boolean isHeightResolvedDynamic() {
        return isHeightResolvedDynamic;
    }

    public boolean isImageHorizontallyFlipped() {
        return imageHorizontallyFlipped;
    }

    public boolean isImageRightAngleRotated() {
        return imageRightAngleRotated;
    }

    public boolean isImageVerticallyFlipped() {
        return imageVerticallyFlipped;
    }

    @Override
    public void loadManagedBitmapAndDrawables(Context context) {
        super.loadManagedBitmapAndDrawables(context);
        // An empty path leaves any earlier mask bitmap as it was.
        if (!TextUtils.isEmpty(maskPath)) {
            // A path starting with the file separator is read from the filesystem, and anything
            // else, such as "mask/a.png", is opened from assets. decodeFile returns null on
            // failure rather than throwing.
            if (maskPath.startsWith(File.separator)) {
                maskBitmap = BitmapFactory.decodeFile(maskPath);
            } else {
                try {
                    maskBitmap = BitmapFactory.decodeStream(context.getAssets().open(maskPath));
                } catch (Exception e) {
                    Debug.b(TAG, e);
                }
            }
        }
    }

    /**
     * Turns the weather's icon name into an asset path; for example, icon "01" gives
     * "weather_icon/01.png". The icon goes through setImage, so the stored flips and rotation are
     * applied to it. A null weather, an empty icon or an IOException leaves the current image in
     * place.
     */
    public void parseLocationInfoAndSetImage(Context context, Weather now) {
        if (now != null) {
            String weatherIcon = now.getIcon();
            if (weatherIcon != null && weatherIcon.length() != 0) {
                String iconName = "weather_icon/" + weatherIcon + ".png";
                try {
                    Bitmap iconBitmap = BitmapUtil.decodeStream(new AssetStreamProvider(iconName).open(context));
                    setImage(iconBitmap);
                } catch (IOException e) {
                    Debug.b(TAG, e);
                }
            }
        }
    }

    @Override
    public void releaseManagedBitmapAndDrawables() {
        super.releaseManagedBitmapAndDrawables();
        recycleManagedBitmap(image);
        recycleManagedBitmap(maskBitmap);
    }

    /**
     * Clears only the flags. Pixels already flipped or rotated stay that way until a new image is
     * set.
     */
    public void resetFlipAndRotate() {
        imageRightAngleRotateDegree = 0;
        imageRightAngleRotated = false;
        imageHorizontallyFlipped = false;
        imageVerticallyFlipped = false;
    }

    /**
     * Only MATCH_WIDTH changes the layout. A zero intrinsic height is derived from the image's
     * height-to-width ratio: a 400 wide by 300 high image at intrinsic width 500 gives ceil(0.75 ×
     * 500) = 375. The boundary is then set from the position to the position plus the intrinsic
     * size. Unusable images and other scale types leave the dimensions alone.
     */
    public void resolveDimensionsByScaleType() {
        if (BitmapChecker.isUsable(image)) {
            float imageAspectRatio = image.getHeight() * 1f / image.getWidth();
            if (getScaleType() == ScaleType.MATCH_WIDTH) {
                if (getIntrinsicHeight() == 0) {
                    setIntrinsicHeight((int) Math.ceil(imageAspectRatio * getIntrinsicWidth()));
                }
                setBoundaryWithLinkedFieldsCorrected(position.x, position.y, position.x + getIntrinsicWidth(), position.y +
                        getIntrinsicHeight());
            }
        }
    }

    /**
     * The degree wraps at 360, so a turn from 270 gives 0 and clears imageRightAngleRotated.
     */
    public void rotateImageRightAngleClockwise() {
        if (rotateRightAngleImpl(90)) {
            imageRightAngleRotateDegree += 90;
            imageRightAngleRotateDegree %= 360;
            imageRightAngleRotated = imageRightAngleRotateDegree != 0;
        }
    }

    public boolean rotateMultiplyImageIfNeed() {
        return rotateMultiplyImageIfNeed;
    }

    public void setDefaultFilterMaterialId(long defaultFilterMaterialId) {
        this.defaultFilterMaterialId = defaultFilterMaterialId;
    }

    public void setFilterAlpha(float alpha) {
        this.filterAlpha = alpha;
    }

    public void setFilterFilePath(String filterFilePath) {
        this.filterFilePath = filterFilePath;
    }

    public void setFilterMaterialId(long filterMaterialId) {
        this.filterMaterialId = filterMaterialId;
    }

    /**
     * Hands the previous bitmap to recycleManagedBitmap, then reapplies rotation before flipping.
     * With 90 degrees and a horizontal flip stored, for example, the new bitmap is turned a
     * quarter and then mirrored. The flags themselves don't change here.
     */
    public ImagePatch setImage(Bitmap image) {
        recycleManagedBitmap(this.image);
        this.image = image;
        if (imageRightAngleRotated) {
            rotateRightAngleImpl(imageRightAngleRotateDegree);
        }
        if (imageHorizontallyFlipped || imageVerticallyFlipped) {
            flipImageImpl(imageHorizontallyFlipped, imageVerticallyFlipped);
        }
        return this;
    }

    /**
     * Sets the flag only, and the bitmap stays unchanged until the next setImage.
     */
    public void setImageHorizontallyFlipped(boolean imageHorizontallyFlipped) {
        this.imageHorizontallyFlipped = imageHorizontallyFlipped;
    }

    /**
     * Swaps the bitmap without recycling the old one and without reapplying orientation, unlike
     * setImage.
     */
    protected void setImageInner(Bitmap image) {
        this.image = image;
    }

    /**
     * Stores the orientation without touching the pixels, so it takes effect on the next setImage.
     * A false flag forces the degree to 0 whatever degree is passed.
     */
    public void setImageRightAngleRotated(boolean rotated, int degree) {
        imageRightAngleRotated = rotated;
        if (imageRightAngleRotated) {
            imageRightAngleRotateDegree = degree;
        } else {
            imageRightAngleRotateDegree = 0;
        }
    }

    public void setImageVerticallyFlipped(boolean imageVerticallyFlipped) {
        this.imageVerticallyFlipped = imageVerticallyFlipped;
    }

    public ImagePatch setMaskPath(String maskPath) {
        this.maskPath = maskPath;
        return this;
    }

    public ImagePatch setMultiplyImagePath(String multiplyImagePath) {
        this.multiplyImagePath = multiplyImagePath;
        return this;
    }

    public ImagePatch setRotateMultiplyImageIfNeed(boolean rotateMultiplyImageIfNeed) {
        this.rotateMultiplyImageIfNeed = rotateMultiplyImageIfNeed;
        return this;
    }

    public ImagePatch setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public void verticalFlipImage() {
        if (flipImageImpl(false, true)) {
            imageVerticallyFlipped = !imageVerticallyFlipped;
        }
    }
}
