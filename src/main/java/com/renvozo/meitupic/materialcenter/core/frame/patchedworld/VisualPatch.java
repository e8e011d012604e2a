/*
 * Each patch keeps its rectangle in world coordinates as a top-left position plus an intrinsic
 * width and height, and every bound query, mapping and resize works on those three values. It is
 * made from a builder, copied field by field, or restored from a Parcel whose read order mirrors
 * writeToParcel exactly. Bitmaps live only in transient fields: loadManagedBitmapAndDrawables
 * decodes the background texture, releaseManagedBitmapAndDrawables recycles it and the content
 * drawables' bitmaps, and a bitmap registered with setDelegatedImage is never recycled by the
 * patch. drawAsPatch draws a lazily built BackgroundPatchDrawable, then the other drawables in
 * insertion order, scaled from world to display coordinates by a visible rectangle and a scale
 * factor.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 贴片:世界(海报/边框画布)中的一块矩形区域,位置以世界坐标表示,可带背景和若干内容绘制器。
 * 根贴片覆盖整个世界,负责背景(0 纯色, 1 纹理图, 2 照片)。
 */
public class VisualPatch implements Parcelable {

    /**
     * Size of the whole world; distanceToWorldRight and distanceToWorldBottom use it, and
     * setWorldSize changes it.
     */
    protected int worldWidth;
    protected int worldHeight;
    /**
     * 贴片左上角在世界中的位置。
     */
    public final Point position = new Point();
    /**
     * Together with position this is the only stored geometry, so getIntrinsicBound,
     * getCenterPoint and the mapping methods all derive from it.
     */
    protected int intrinsicWidth;
    protected int intrinsicHeight;

    /**
     * Replaced by the builder's values; PatchedWorld finds photo patches by patchIndex and sorts
     * by layerIndex unless the layer policy is BOTTOM or TOP.
     */
    private int patchIndex = -1;
    private int layerIndex = -1;
    private int anchorIndex = -1;
    private int anchorType;
    private LayerPolicy layerPolicy = LayerPolicy.FOLLOW_SEQUENCE;
    private boolean selectable;
    private boolean movable;
    private boolean rotatable;
    private boolean scalable;
    private boolean touchable = true;
    private boolean visible = true;
    private boolean holdsImage;
    /**
     * selected and dragging are runtime state: neither the copy constructor nor the Parcel carries
     * them.
     */
    private boolean selected;
    private boolean dragging;
    /**
     * Left, top, right, bottom; both constructors copy exactly four values, so a shorter source
     * array makes System.arraycopy throw.
     */
    private final int[] margins = new int[4];

    /**
     * Only type 1 makes loadManagedBitmapAndDrawables decode anything; the type 2 photo must come
     * in through setBackgroundImage.
     */
    private int backgroundType = 0;
    private int backgroundColor;
    private String backgroundTexturePath;
    private boolean backgroundTiledRepeatXY;
    private long backgroundFilterMaterialId;
    private String backgroundGaussBlurConfigPath;
    private boolean saveAccordingToQuality;
    private String imagePath;

    /**
     * Never parceled or copied, so a copied or restored patch has no texture, photo or drawables
     * until they are loaded or set again.
     */
    private transient BitmapDrawable backgroundBitmapDrawable;
    private transient Bitmap backgroundPhoto;
    private transient Bitmap delegatedImage;
    /**
     * Initialised here, so even a patch built from a Parcel or copied starts with an empty list;
     * drawAsPatch walks it under the list's own lock.
     */
    private transient List<PatchDrawable> nonBackgroundPatchDrawables = new ArrayList<>();
    private transient Matrix contentMatrixOnScreen = new Matrix();
    private transient Matrix intrinsicContentMatrix = new Matrix();
    private transient BackgroundPatchDrawable backgroundPatchDrawable;
    private transient BorderDrawable patchOutlineDrawable;
    private transient BorderDrawable patchInvadedDrawable;
    /**
     * 左、上、右、下四边是否挨着别的贴片。
     */
    public boolean[] neighborDistribution = new boolean[4];
    /**
     * 拖动边界时允许的范围(世界坐标),没有限定时为 null。
     */
    private Rect limitedRange;
    private final Point suggestedPosition = new Point();

    public VisualPatch(VisualPatchBuilder builder) {
        worldWidth = builder.getWidth();
        worldHeight = builder.getHeight();
        intrinsicWidth = builder.getPatchWidth();
        intrinsicHeight = builder.getPatchHeight();
        // With relative positioning the builder's relative left and top become the position;
        // otherwise its origin point does.
        if (builder.isRelativePosition()) {
            position.set(builder.getRelativeLeft(), builder.getRelativeTop());
        } else {
            position.set(builder.getOrigin().x, builder.getOrigin().y);
        }
        patchIndex = builder.getPatchIndex();
        layerIndex = builder.getLayerIndex();
        anchorIndex = builder.getAnchorIndex();
        anchorType = builder.getAnchorType();
        layerPolicy = builder.getLayerPolicy();
        selectable = builder.isSelectable();
        movable = builder.isMovable();
        rotatable = builder.isRotatable();
        scalable = builder.isScalable();
        touchable = builder.isTouchable();
        visible = builder.isVisible();
        holdsImage = builder.holdsImage();
        imagePath = builder.getImagePath();
        System.arraycopy(builder.getMargins(), 0, margins, 0, 4);
    }

    /**
     * Copies configuration only: bitmaps, drawables, matrices, neighborDistribution, limitedRange
     * and selection or drag state start fresh, and the margins are copied into this patch's own
     * array rather than shared.
     */
    public VisualPatch(VisualPatch other) {
        worldWidth = other.worldWidth;
        worldHeight = other.worldHeight;
        position.set(other.position.x, other.position.y);
        intrinsicWidth = other.intrinsicWidth;
        intrinsicHeight = other.intrinsicHeight;
        patchIndex = other.patchIndex;
        layerIndex = other.layerIndex;
        anchorIndex = other.anchorIndex;
        anchorType = other.anchorType;
        layerPolicy = other.layerPolicy;
        selectable = other.selectable;
        movable = other.movable;
        rotatable = other.rotatable;
        scalable = other.scalable;
        touchable = other.touchable;
        visible = other.visible;
        holdsImage = other.holdsImage;
        backgroundType = other.backgroundType;
        backgroundColor = other.backgroundColor;
        backgroundTexturePath = other.backgroundTexturePath;
        backgroundTiledRepeatXY = other.backgroundTiledRepeatXY;
        backgroundFilterMaterialId = other.backgroundFilterMaterialId;
        backgroundGaussBlurConfigPath = other.backgroundGaussBlurConfigPath;
        saveAccordingToQuality = other.saveAccordingToQuality;
        imagePath = other.imagePath;
        System.arraycopy(other.margins, 0, margins, 0, 4);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one side but
     * not at the same spot on the other shifts every later value.
     */
    protected VisualPatch(Parcel in) {
        worldWidth = in.readInt();
        worldHeight = in.readInt();
        position.set(in.readInt(), in.readInt());
        intrinsicWidth = in.readInt();
        intrinsicHeight = in.readInt();
        patchIndex = in.readInt();
        layerIndex = in.readInt();
        backgroundType = in.readInt();
        backgroundColor = in.readInt();
        backgroundTexturePath = in.readString();
        imagePath = in.readString();
        anchorIndex = in.readInt();
        anchorType = in.readInt();
        // The enum goes through Java serialization, which restores the constant by name.
        layerPolicy = (LayerPolicy) in.readSerializable();
        selectable = in.readByte() != 0;
        movable = in.readByte() != 0;
        rotatable = in.readByte() != 0;
        scalable = in.readByte() != 0;
        touchable = in.readByte() != 0;
        visible = in.readByte() != 0;
        holdsImage = in.readByte() != 0;
        // Fills the existing four-slot array; Parcel.readIntArray throws when the stored length
        // differs.
        in.readIntArray(margins);
        backgroundTiledRepeatXY = in.readByte() != 0;
        backgroundFilterMaterialId = in.readLong();
        backgroundGaussBlurConfigPath = in.readString();
        saveAccordingToQuality = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(worldWidth);
        dest.writeInt(worldHeight);
        dest.writeInt(position.x);
        dest.writeInt(position.y);
        dest.writeInt(intrinsicWidth);
        dest.writeInt(intrinsicHeight);
        dest.writeInt(patchIndex);
        dest.writeInt(layerIndex);
        dest.writeInt(backgroundType);
        dest.writeInt(backgroundColor);
        dest.writeString(backgroundTexturePath);
        dest.writeString(imagePath);
        dest.writeInt(anchorIndex);
        dest.writeInt(anchorType);
        dest.writeSerializable(layerPolicy);
        dest.writeByte((byte) (selectable ? 1 : 0));
        dest.writeByte((byte) (movable ? 1 : 0));
        dest.writeByte((byte) (rotatable ? 1 : 0));
        dest.writeByte((byte) (scalable ? 1 : 0));
        dest.writeByte((byte) (touchable ? 1 : 0));
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeByte((byte) (holdsImage ? 1 : 0));
        dest.writeIntArray(margins);
        dest.writeByte((byte) (backgroundTiledRepeatXY ? 1 : 0));
        dest.writeLong(backgroundFilterMaterialId);
        dest.writeString(backgroundGaussBlurConfigPath);
        dest.writeByte((byte) (saveAccordingToQuality ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Always builds a plain VisualPatch, so a subclass restored through this creator comes back as
     * the base type.
     */
    public static final Creator<VisualPatch> CREATOR = new Creator<VisualPatch>() {
        @Override
        public VisualPatch createFromParcel(Parcel source) {
            return new VisualPatch(source);
        }

        @Override
        public VisualPatch[] newArray(int size) {
            return new VisualPatch[size];
        }
    };

    /**
     * 读入背景纹理等由贴片自己管理的位图;绝对路径从文件读,其余从 assets 读。
     */
    public void loadManagedBitmapAndDrawables(Context context) {
        // Only a texture background with a non-empty path is loaded; a failed decode leaves the
        // drawable unset, and repeat tiling on both axes is applied only when
        // backgroundTiledRepeatXY is set.
        if (backgroundType == 1 && !TextUtils.isEmpty(backgroundTexturePath)) {
            Bitmap texture = decode(context, backgroundTexturePath);
            if (texture != null) {
                backgroundBitmapDrawable = new BitmapDrawable(context.getResources(), texture);
                if (backgroundTiledRepeatXY) {
                    backgroundBitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                }
            }
        }
    }

    private static Bitmap decode(Context context, String path) {
        // A path starting with the file separator is read from disk, anything else is opened from
        // assets; a failing asset open gives null, as does undecodable data.
        if (path.startsWith(File.separator)) {
            return BitmapFactory.decodeFile(path);
        }
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    public void releaseManagedBitmapAndDrawables() {
        // Goes through recycleManagedBitmap so a delegated image is skipped, then drops the
        // drawable so a later load starts over; content drawables recycle their own bitmaps but
        // stay in the list.
        if (backgroundBitmapDrawable != null) {
            recycleManagedBitmap(backgroundBitmapDrawable.getBitmap());
            backgroundBitmapDrawable = null;
        }
        for (PatchDrawable drawable : nonBackgroundPatchDrawables) {
            drawable.recycleBitmaps();
        }
    }

    /**
     * 回收贴片自己持有的位图;外部交给贴片的照片(delegatedImage)不回收。
     */
    public void recycleManagedBitmap(Bitmap bitmap) {
        // The comparison is by identity: only the very Bitmap object registered through
        // setDelegatedImage is spared.
        if (bitmap != null && bitmap != delegatedImage && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * PosterPhotoPatch.setPhoto registers each user photo here before handing it to setImage.
     */
    public void setDelegatedImage(Bitmap image) {
        this.delegatedImage = image;
    }

    public void addNonBackgroundPatchDrawable(PatchDrawable drawable) {
        nonBackgroundPatchDrawables.add(drawable);
    }

    public List<PatchDrawable> getNonBackgroundPatchDrawables() {
        return nonBackgroundPatchDrawables;
    }

    /**
     * 设置贴片在世界中的边界,宽高随之更新。
     */
    public void setBoundaryWithLinkedFieldsCorrected(int left, int top, int right, int bottom) {
        // Takes right and bottom, not width and height: (10, 20, 110, 70) gives position (10, 20),
        // width 100 and height 50; right below left gives a negative width.
        position.set(left, top);
        intrinsicWidth = right - left;
        intrinsicHeight = bottom - top;
    }

    public Rect getIntrinsicBound() {
        // A new Rect on every call, so callers may change it without moving the patch.
        return new Rect(position.x, position.y, position.x + intrinsicWidth, position.y + intrinsicHeight);
    }

    /**
     * 把贴片裁到给定边界(世界坐标)。
     */
    public void clipIntrinsicBound(Rect bound) {
        setBoundaryWithLinkedFieldsCorrected(bound.left, bound.top, bound.right, bound.bottom);
    }

    /**
     * 世界按 scale 缩放并以 visibleBounds 的左上角为原点显示时,贴片在显示坐标中的位置。
     */
    public void mapBoundInOtherWorld(Rect visibleBounds, float scale, Rect out) {
        // Each edge is scaled and rounded on its own, then offset by the visible origin: position
        // (100, 200), size 300x400, scale 0.5 and visibleBounds starting at (20, 10) give (70,
        // 110, 220, 310).
        out.set(visibleBounds.left + Math.round(position.x * scale),
                visibleBounds.top + Math.round(position.y * scale),
                visibleBounds.left + Math.round((position.x + intrinsicWidth) * scale),
                visibleBounds.top + Math.round((position.y + intrinsicHeight) * scale));
    }

    /**
     * 内容在贴片自身大小的缓冲中的变换(由 PatchView 的手势同步)。
     */
    public Matrix getIntrinsicContentMatrix() {
        return intrinsicContentMatrix;
    }

    /**
     * 按世界在 visibleBounds 中、以 scale 显示时,画背景和各内容绘制器。
     */
    public void drawAsPatch(Canvas canvas, Rect visibleBounds, float scale) {
        // An invisible patch draws nothing, background included; the background goes first so the
        // content drawables land on top of it.
        if (!visible) {
            return;
        }
        getBackgroundPatchDrawable().drawInWorld(canvas, visibleBounds, scale);
        synchronized (nonBackgroundPatchDrawables) {
            for (PatchDrawable drawable : nonBackgroundPatchDrawables) {
                drawable.drawInWorld(canvas, visibleBounds, scale);
            }
        }
    }

    public BackgroundPatchDrawable getBackgroundPatchDrawable() {
        // Built on first use and kept; because the field is transient, a copied or restored patch
        // builds its own.
        if (backgroundPatchDrawable == null) {
            backgroundPatchDrawable = new BackgroundPatchDrawable(this);
        }
        return backgroundPatchDrawable;
    }

    /**
     * 贴片居中、保持比例地放进 targetWidth x targetHeight 时的缩放,放置区域写入 out。
     */
    public float centeredMatchInTargetWorld(int targetWidth, int targetHeight, Rect out) {
        // The smaller ratio keeps the whole patch inside: a 400x200 patch in a 300x300 target gets
        // scale min(0.75, 1.5) = 0.75, size 300x150 and out (0, 75, 300, 225).
        float scale = Math.min((float) targetWidth / intrinsicWidth, (float) targetHeight / intrinsicHeight);
        int width = Math.round(intrinsicWidth * scale);
        int height = Math.round(intrinsicHeight * scale);
        int left = (targetWidth - width) / 2;
        int top = (targetHeight - height) / 2;
        out.set(left, top, left + width, top + height);
        return scale;
    }

    /**
     * Same as mapBoundInOtherWorld but into a newly allocated Rect.
     */
    public Rect resolveBoundInOtherWorld(Rect visibleBounds, float scale) {
        Rect bound = new Rect();
        mapBoundInOtherWorld(visibleBounds, scale, bound);
        return bound;
    }

    /**
     * mapBoundInOtherWorld 的逆运算:显示坐标中的 mappedBound 换回世界坐标写入 out。
     */
    public void getBoundByMappedBoundInOtherWorld(Rect mappedBound, Rect visibleBounds, float scale, Rect out) {
        // Subtracts the visible origin and divides by scale, rounding each edge: with the numbers
        // from mapBoundInOtherWorld, (70, 110, 220, 310) maps back to (100, 200, 400, 600).
        // Because both directions round, a round trip need not return the exact starting values.
        out.set(Math.round((mappedBound.left - visibleBounds.left) / scale),
                Math.round((mappedBound.top - visibleBounds.top) / scale),
                Math.round((mappedBound.right - visibleBounds.left) / scale),
                Math.round((mappedBound.bottom - visibleBounds.top) / scale));
    }

    public void updateBoundByMappedBoundInOtherWorld(Rect mappedBound, Rect visibleBounds, float scale) {
        // Turns a dragged display rectangle back into world coordinates, then sets position and
        // size from it.
        Rect bound = new Rect();
        getBoundByMappedBoundInOtherWorld(mappedBound, visibleBounds, scale, bound);
        setBoundaryWithLinkedFieldsCorrected(bound.left, bound.top, bound.right, bound.bottom);
    }

    public void limitBoundaryInRange(Rect range) {
        // Keeps a copy, so later changes to the caller's Rect do not move the limit.
        limitedRange = new Rect(range);
    }

    public boolean checkIfBoundInsideLimitedRange(Rect bound) {
        // With no limit every bound passes; otherwise Rect.contains requires the bound to lie
        // wholly inside, shared edges allowed.
        return limitedRange == null || limitedRange.contains(bound);
    }

    public int distanceToWorldLeft() {
        return position.x;
    }

    public int distanceToWorldTop() {
        return position.y;
    }

    public int distanceToWorldRight() {
        // World 1000 wide with the patch at x 600 and 300 wide gives 100; the result goes negative
        // when the patch reaches past the right edge.
        return worldWidth - position.x - intrinsicWidth;
    }

    public int distanceToWorldBottom() {
        return worldHeight - position.y - intrinsicHeight;
    }

    /**
     * 与另一贴片在 x 方向上的间距(重叠时为负)。
     */
    public int distanceX(VisualPatch other) {
        Rect a = getIntrinsicBound();
        Rect b = other.getIntrinsicBound();
        // Gap on the x axis: a spanning 0..100 and b spanning 150..250 give max(50, -250) = 50;
        // with b at 80..200 the result is max(-20, -200) = -20, an overlap.
        return Math.max(b.left - a.right, a.left - b.right);
    }

    public int distanceY(VisualPatch other) {
        Rect a = getIntrinsicBound();
        Rect b = other.getIntrinsicBound();
        // The same rule on the y axis, using top and bottom edges.
        return Math.max(b.top - a.bottom, a.top - b.bottom);
    }

    /**
     * 右边、下边分别移动 dx、dy(正数拉长,负数缩短)。
     */
    public void extendOrCutOnEnd(int dx, int dy) {
        // Position is untouched, so the left and top edges stay fixed.
        intrinsicWidth += dx;
        intrinsicHeight += dy;
    }

    /**
     * 左边、上边分别向外移动 dx、dy,右边和下边不动。
     */
    public void extendOrCutOnStart(int dx, int dy) {
        // Position moves against dx and dy so the far edges stay put: x 50, width 100 and dx 10
        // give x 40 and width 110, with the right edge still at 150.
        position.offset(-dx, -dy);
        intrinsicWidth += dx;
        intrinsicHeight += dy;
    }

    public void moveToPosition(int x, int y) {
        position.set(x, y);
    }

    public void move(int dx, int dy) {
        position.offset(dx, dy);
    }

    public void setSuggestedPosition(int x, int y) {
        suggestedPosition.set(x, y);
    }

    public boolean isAutoMagnetizePatchToSuggestedPosition() {
        return false;
    }

    public boolean hasIndent() {
        // Only the left and top margins count; the right and bottom margins are ignored here.
        return margins[0] != 0 || margins[1] != 0;
    }

    /**
     * 有缩进的贴片按给定的左、上缩进重新放置。
     */
    public void recuperativeInset(int left, int top) {
        // Margins left 12, top 8 with inset (100, 50) put the patch at (112, 58); its size does
        // not change.
        position.set(left + margins[0], top + margins[1]);
    }

    public int getAnchorPatchAddress() {
        // Returns the same anchorIndex as getAnchorIndex.
        return anchorIndex;
    }

    /**
     * 可交互的贴片在屏幕上由自己的 PatchView 表示,世界的绘制器在屏幕上不再画它。
     */
    public boolean representWithViewWhenVisualize() {
        // True when the patch is selectable, movable, rotatable or scalable; a patch that is none
        // of these stays drawn as part of the world.
        return selectable || movable || isContentTransformable();
    }

    public boolean hasInitialContentTransform() {
        return false;
    }

    public float getInitialContentScale() {
        return 1f;
    }

    public int getInitialContentRotate() {
        return 0;
    }

    public float getInitialContentTranslationBiasX() {
        return 0f;
    }

    public float getInitialContentTranslationBiasY() {
        return 0f;
    }

    /**
     * 放照片的贴片缩放、移动后内容仍要铺满贴片。
     */
    public boolean shouldKeepViewportFilled() {
        return holdsImage;
    }

    public boolean isContentTranslatable() {
        // Only image-holding patches that are also movable, rotatable or scalable let their
        // content be panned.
        return holdsImage && isContentTransformable();
    }

    public boolean isContentTransformableOnlyWhenSelected() {
        return selectable;
    }

    /**
     * 不可直接触摸的贴片把内容以外的触摸交给世界去找下面的贴片。
     */
    public boolean isTouchEventOutsideContentDelegated() {
        return !touchable;
    }

    public boolean isBoundaryAlterable() {
        return false;
    }

    public PatchRenderer getAlterableSidesIndicatorDrawable() {
        return null;
    }

    public boolean willDrawOutlineWhenSelected() {
        return true;
    }

    public BorderDrawable getPatchOutlineDrawable() {
        return patchOutlineDrawable;
    }

    public void setPatchOutlineDrawable(BorderDrawable drawable) {
        patchOutlineDrawable = drawable;
    }

    public BorderDrawable getPatchInvadedDrawable() {
        return patchInvadedDrawable;
    }

    public void setPatchInvadedDrawable(BorderDrawable drawable) {
        patchInvadedDrawable = drawable;
    }

    /**
     * 拖来的照片停在本贴片上时显示被侵占边框。
     */
    public void indicateInvadedOrNot(boolean invaded) {
        // Does nothing until setPatchInvadedDrawable has supplied a drawable.
        if (patchInvadedDrawable != null) {
            patchInvadedDrawable.setVisible(invaded, false);
        }
    }

    public Matrix getContentMatrixOnScreen() {
        return contentMatrixOnScreen;
    }

    public boolean isContentTransformable() {
        return movable || rotatable || scalable;
    }

    public Point getCenterPoint() {
        // The halves are integer divisions that truncate: a patch at (10, 10) sized 5x5 has centre
        // (12, 12).
        return new Point(position.x + intrinsicWidth / 2, position.y + intrinsicHeight / 2);
    }

    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    public void setIntrinsicHeight(int intrinsicHeight) {
        // Only the height changes; position stays, so the bottom edge moves.
        this.intrinsicHeight = intrinsicHeight;
    }

    public int getWorldWidth() {
        return worldWidth;
    }

    public int getWorldHeight() {
        return worldHeight;
    }

    /**
     * Package-private, so only code in this package, such as PatchedWorld, changes the world size;
     * the patch's own bounds are not touched.
     */
    void setWorldSize(int width, int height) {
        worldWidth = width;
        worldHeight = height;
    }

    public int getPatchIndex() {
        return patchIndex;
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    public int getAnchorIndex() {
        return anchorIndex;
    }

    public int getAnchorType() {
        return anchorType;
    }

    public LayerPolicy getLayerPolicy() {
        return layerPolicy;
    }

    public void setLayerPolicy(LayerPolicy layerPolicy) {
        this.layerPolicy = layerPolicy;
    }

    public int[] getMargins() {
        // Returns the live array, so writes through it change this patch's margins.
        return margins;
    }

    public int getMarginBottom() {
        return margins[3];
    }

    public String getImagePath() {
        return imagePath;
    }

    public boolean holdsImage() {
        return holdsImage;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public boolean isMovable() {
        return movable;
    }

    public boolean isContentRotatable() {
        return rotatable;
    }

    public boolean isContentScalable() {
        return scalable;
    }

    public boolean isTouchable() {
        return touchable;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDragging() {
        return dragging;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public int getBackgroundType() {
        return backgroundType;
    }

    /**
     * The setters return the patch so configuration can be chained; none of them reloads bitmaps,
     * so a new texture path takes effect only through loadManagedBitmapAndDrawables.
     */
    public VisualPatch setBackgroundType(int backgroundType) {
        this.backgroundType = backgroundType;
        return this;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public VisualPatch setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public VisualPatch setBackgroundTexturePath(String backgroundTexturePath) {
        this.backgroundTexturePath = backgroundTexturePath;
        return this;
    }

    public VisualPatch setBackgroundTiledRepeatXY(boolean tiled) {
        this.backgroundTiledRepeatXY = tiled;
        return this;
    }

    public long getBackgroundFilterMaterialId() {
        return backgroundFilterMaterialId;
    }

    public VisualPatch setBackgroundFilterMaterialId(long backgroundFilterMaterialId) {
        this.backgroundFilterMaterialId = backgroundFilterMaterialId;
        return this;
    }

    public String getBackgroundGaussBlurConfigPath() {
        return backgroundGaussBlurConfigPath;
    }

    public VisualPatch setBackgroundGaussBlurConfigPath(String path) {
        this.backgroundGaussBlurConfigPath = path;
        return this;
    }

    public boolean isSaveAccordingToQuality() {
        return saveAccordingToQuality;
    }

    public VisualPatch setSaveAccordingToQuality(boolean saveAccordingToQuality) {
        this.saveAccordingToQuality = saveAccordingToQuality;
        return this;
    }

    public BitmapDrawable getBackgroundBitmapDrawable() {
        return backgroundBitmapDrawable;
    }

    public Bitmap getBackgroundPhoto() {
        return backgroundPhoto;
    }

    /**
     * 背景类型 2 使用的照片。
     */
    public VisualPatch setBackgroundImage(Bitmap photo) {
        // Kept as given and never recycled by this class; releaseManagedBitmapAndDrawables does
        // not touch it.
        this.backgroundPhoto = photo;
        return this;
    }
}
