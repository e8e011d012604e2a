/*
 * Models a sticker material: background, thumbnail and the lists of image, fixed-text and
 * editable-text pieces that make up one sticker. The pieces are nested InnerPiece objects that
 * carry their own text and style settings. Instances move between components through Parcel,
 * Bundle restore, a copy constructor and clone(). Config loading is delegated to
 * StickerConfigParser and cached in isExtraMaterialParamInit. A static baseline hash, set by
 * recordSingleCompareBaseHash, lets callers test whether a sticker's editable text or style
 * changed since that baseline.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.renvozo.resources.AppResources;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.fonts.FontDownloadManager;
import com.renvozo.meitupic.materialcenter.core.fonts.FontDownloadManager2;
import com.renvozo.meitupic.materialcenter.core.sticker.StickerConfigParser;
import com.renvozo.meitupic.materialcenter.core.utils.ParcelUtils;
import com.renvozo.meitupic.materialcenter.core.utils.WeatherInfo;

import java.util.ArrayList;

public class StickerEntity extends MaterialEntity implements Parcelable, Cloneable {

    private static final String TAG = StickerEntity.class.getSimpleName();

    public static final int DEFAULT_SHADOW_ALPHA = 143;
    public static final int DEFAULT_SHADOW_COLOR = 0;

    private static final String KEY_EXTRA_BACKGROUND_IMAGE = "extra_background_image";
    private static final String KEY_EXTRA_EDITABLE_TEXT_PIECES = "extra_editable_text_pieces";
    private static final String KEY_EXTRA_IMAGE_PIECES = "extra_image_pieces";
    private static final String KEY_EXTRA_LAST_EDITING_TEXT_PIECE_INDEX = "extra_last_editing_text_piece_index";
    private static final String KEY_EXTRA_STATISTICS_ID = "extra_statistics_id";
    private static final String KEY_EXTRA_STICK_LR = "extra_stick_left_or_right";
    private static final String KEY_EXTRA_STICK_POS = "extra_stick_position";
    private static final String KEY_EXTRA_UNEDITABLE_TEXT_PIECES = "extra_uneditable_text_pieces";

    public static final int RES_TYPE_ASSETS = 1;
    public static final int RES_TYPE_SDCARD = 2;

    public static final int STICKER_TYPE_SIMPLE = 1;

    public static final int STICKER_TYPE_STYLED_TEXT = 2;

    /**
     * 贴纸安装的位置类型：默认模式、额头、眉毛、眼睛、耳朵、鼻子、脸颊、嘴巴、下巴
     */
    public static final int STICKER_POS_DEFAULT = 0;
    public static final int STICKER_POS_FOREHEAD = 1;
    public static final int STICKER_POS_EYEBROW = 2;
    public static final int STICKER_POS_EYES = 3;
    public static final int STICKER_POS_EARS = 4;
    public static final int STICKER_POS_NOSE = 5;
    public static final int STICKER_POS_CHEEK = 6;
    public static final int STICKER_POS_MOUTH = 7;
    public static final int STICKER_POS_CHIN = 8;
    public static final int STICKER_POS_VERTICAL_TOP = 9;
    public static final int STICKER_POS_VERTICAL_CENTER = 10;
    public static final int STICKER_POS_VERTICAL_BOTTOM = 11;
    public static final int STICKER_POS_HEAD = 12;
    public static final int STICKER_POS_NECK = 13;
    public static final int STICKER_POS_FACE = 14;
    public static final int STICKER_POS_EARLOBE = 15;


    /**
     * 贴纸粘贴的左右方向：两侧、左、右
     */
    public static final int STICKER_POS_LR_BOTH = 0;
    public static final int STICKER_POS_LR_LEFT = 1;
    public static final int STICKER_POS_LR_RIGHT = 2;
    /**
     * Selects between STICKER_TYPE_SIMPLE and STICKER_TYPE_STYLED_TEXT; it starts as simple and is
     * parceled first, ahead of every other field.
     */
    public int type = STICKER_TYPE_SIMPLE;


    public interface StickerFactoryUser {
        boolean useStickerFactory(Object stickerEntity, TextEntity textEntity);
    }

    /**
     * Set only by initExtraParamsIfNeed and returned by isFullyInitialized, so a sticker reports
     * ready only after its config was parsed successfully.
     */
    protected boolean isExtraMaterialParamInit = false;

    /**
     * 道具缩略图
     */
    public String thumbnailPath = null;
    /**
     * 道具背景
     */
    public String backgroundImagePath;
    /**
     * 粘贴点
     */
    public int stickPosition = 0;
    /**
     * Holds one of the STICKER_POS_LR_* values, while stickPosition holds one of the STICKER_POS_*
     * anchor values.
     */
    public int stickLeftOrRight = STICKER_POS_LR_BOTH;

    public String mStatisticsId;
    /**
     * 水平翻转
     */
    public boolean isHorizontalFlip = false;

    /**
     * 支持显示拼音
     */
    public boolean showPinyin = false;

    public int srcWidth = 0;
    public int srcHeight = 0;
    public long resID = 0;

    public int version = 1;

    /**
     * Each list may be null; the Parcel path, clone and the equality helpers all have to cope with
     * a null list as well as an empty one.
     */
    public ArrayList<InnerPiece> imagePieces = null;
    public ArrayList<InnerPiece> uneditableTextPieces = null;
    public ArrayList<InnerPiece> editableTextPieces = null;

    public int lastEditingTextPieceIndex = 0;

    /**
    *相机场景下，记录用户从最近直接选择贴纸时值为position 默认-1
    * */
    public int fromRecentPosition = -1;

    /**
     * Baseline for hasChangedFromSingleCompareBase. It stays -1 until recordSingleCompareBaseHash
     * is called and is shared by all instances.
     */
    private static int sSingleCompareBaseHash = -1;

    /**
     * Returns false for a null sticker. Otherwise it reports a change when the sticker's hashCode
     * differs from the recorded baseline, or when any editable piece uses a font other than
     * "SystemFont" that FontDownloadManager2 reports as ready in the current font list, so such
     * pieces always count as changed.
     */
    public static boolean hasChangedFromSingleCompareBase(StickerEntity sticker) {
        boolean hasChangedFromSingleCompareBase = false;
        if (sticker != null) {
            //对有需要重新挂载的字体做检查
            boolean recheckFont = false;
            if (sticker.editableTextPieces != null) {
                for (InnerPiece piece : sticker.editableTextPieces) {
                    if (!piece.fontName.equals("SystemFont") && FontDownloadManager2
                            .isFontReady(FontDownloadManager.getInstance().getFontList(), piece.fontName)) {
                        recheckFont = true;
                        break;
                    }
                }
            }
            // For example, with baseline 1234 and a sticker whose hashCode is 1234 and whose
            // pieces all use "SystemFont", the result is false.
            hasChangedFromSingleCompareBase = sticker.hashCode() != sSingleCompareBaseHash || recheckFont;
        }
        return hasChangedFromSingleCompareBase;
    }

    public static void recordSingleCompareBaseHash(int hash) {
        sSingleCompareBaseHash = hash;
    }


    /**
     * Rebuilds a sticker from the KEY_EXTRA_* entries and returns null unless at least one of the
     * background path or the three piece lists is present. Missing int keys read as 0 through
     * Bundle.getInt, so stickPosition falls back to STICKER_POS_DEFAULT and stickLeftOrRight falls
     * back to LR_BOTH.
     */
    public static StickerEntity restoreInstanceState(Bundle savedInstanceState) {
        StickerEntity result = null;

        if (savedInstanceState != null) {
            String backgroundImage = savedInstanceState.getString(KEY_EXTRA_BACKGROUND_IMAGE);
            ArrayList<InnerPiece> imagePieces =
                    savedInstanceState.getParcelableArrayList(KEY_EXTRA_IMAGE_PIECES);
            ArrayList<InnerPiece> uneditableTextPieces =
                    savedInstanceState.getParcelableArrayList(KEY_EXTRA_UNEDITABLE_TEXT_PIECES);
            ArrayList<InnerPiece> editableTextPieces =
                    savedInstanceState.getParcelableArrayList(KEY_EXTRA_EDITABLE_TEXT_PIECES);
            if (backgroundImage != null || imagePieces != null ||
                    uneditableTextPieces != null || editableTextPieces != null) {
                result = new StickerEntity();
                result.backgroundImagePath = backgroundImage;
                result.stickPosition =
                        savedInstanceState.getInt(KEY_EXTRA_STICK_POS);
                result.stickLeftOrRight =
                        savedInstanceState.getInt(KEY_EXTRA_STICK_LR);
                result.imagePieces = imagePieces;
                result.uneditableTextPieces = uneditableTextPieces;
                result.editableTextPieces = editableTextPieces;
                result.mStatisticsId = savedInstanceState.getString(KEY_EXTRA_STATISTICS_ID);
                result.lastEditingTextPieceIndex = savedInstanceState.getInt(KEY_EXTRA_LAST_EDITING_TEXT_PIECE_INDEX);
            }
        }
        return result;
    }

    public void setUserPreFieldsToDefault() {
    }

    /**
     * 表示道具是否完全准备好用于渲染
     *
     * @return 是否完全初始化完毕
     */
    public boolean isFullyInitialized() {
        return isExtraMaterialParamInit;
    }

    /**
     * Copies the flip and pinyin flags only when both stickers share resID. Pieces are copied
     * index by index only if another has at least as many editable pieces. For example, 2 pieces
     * here and 3 there copies pieces 0 and 1, while 2 here and 1 there copies none but still
     * copies both flags.
     */
    public void copyDefaultUserPrefFieldsFrom(StickerEntity another) {
        if (another != null && this.resID == another.resID) {
            showPinyin = another.showPinyin;
            isHorizontalFlip = another.isHorizontalFlip;
            if (editableTextPieces != null && another.editableTextPieces != null &&
                    another.editableTextPieces.size() >= editableTextPieces.size()) {
                for (int i = 0; i < editableTextPieces.size(); i++) {
                    editableTextPieces.get(i).copyUserPrefFieldsFrom(another.editableTextPieces.get(i));
                }
            }
        }
    }

    public StickerEntity() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field on
     * one side without the other misaligns every later read. fromRecentPosition is not part of the
     * parcel, so restored instances keep its -1 default.
     */
    public StickerEntity(Parcel source) {
        type = source.readInt();
        backgroundImagePath = source.readString();
        thumbnailPath = source.readString();
        stickPosition = source.readInt();
        stickLeftOrRight = source.readInt();
        mStatisticsId = source.readString();
        isHorizontalFlip = source.readByte() != 0;
        showPinyin = source.readByte() != 0;
        srcWidth = source.readInt();
        srcHeight = source.readInt();
        resID = source.readLong();
        version = source.readInt();
        imagePieces = source.createTypedArrayList(InnerPiece.CREATOR);
        uneditableTextPieces = source.createTypedArrayList(InnerPiece.CREATOR);
        editableTextPieces = source.createTypedArrayList(InnerPiece.CREATOR);
        lastEditingTextPieceIndex = source.readInt();
    }

    /**
     * The three piece lists are assigned by reference, so edits to pieces through the copy also
     * change the source; use clone() when independent pieces are needed.
     */
    public StickerEntity(StickerEntity src) {
        this.type = src.type;
        this.backgroundImagePath = src.backgroundImagePath;
        this.thumbnailPath = src.thumbnailPath;
        this.stickPosition = src.stickPosition;
        this.stickLeftOrRight = src.stickLeftOrRight;
        this.mStatisticsId = src.mStatisticsId;
        this.isHorizontalFlip = src.isHorizontalFlip;
        this.showPinyin = src.showPinyin;
        this.srcWidth = src.srcWidth;
        this.srcHeight = src.srcHeight;
        this.resID = src.resID;
        this.version = src.version;
        this.imagePieces = src.imagePieces;
        this.uneditableTextPieces = src.uneditableTextPieces;
        this.editableTextPieces = src.editableTextPieces;
        this.lastEditingTextPieceIndex = src.lastEditingTextPieceIndex;
        this.fromRecentPosition = src.fromRecentPosition;
    }

    /**
     * Returns true when there are no text lists at all, or as soon as any piece's default display
     * text equals one of the placeholder constants. The uneditable pieces are checked only against
     * the altitude and speed placeholders, while the editable pieces are also checked against
     * DEFAULT_LOCATION. Otherwise it returns false.
     */
    public boolean isAllTextContentDefault() {
        if (editableTextPieces == null && uneditableTextPieces == null) {
            return true;
        }
        if (uneditableTextPieces != null) {
            for (InnerPiece piece : uneditableTextPieces) {
                if (piece != null) {
                    // getDefaultShowText may format and cache the text on first call, so this loop
                    // can fill the pieces' cached defaults as a side effect.
                    String defaultText = piece.getDefaultShowText();
                    if (InnerPiece.DEFAULT_ALTITUDE_TEXT.equals(defaultText)
                            || InnerPiece.DEFAULT_SPEED_TEXT.equals(defaultText)) {
                        return true;
                    }
                }
            }
        }
        if (editableTextPieces != null) {
            for (InnerPiece piece : editableTextPieces) {
                if (piece != null) {
                    String defaultText = piece.getDefaultShowText();
                    if (InnerPiece.DEFAULT_ALTITUDE_TEXT.equals(defaultText)
                            || InnerPiece.DEFAULT_SPEED_TEXT.equals(defaultText)
                            || InnerPiece.DEFAULT_LOCATION.equals(defaultText)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns false only when some editable piece has non-empty text that differs from its
     * non-null defaultShowText. The loop over uneditableTextPieces does nothing, and it is skipped
     * when that list is null.
     */
    public boolean isEditableContentEmpty() {
        if (editableTextPieces == null) {
            return true;
        }
        if (uneditableTextPieces != null) {
            for (InnerPiece piece : uneditableTextPieces) {
            }
        }
        for (InnerPiece piece : editableTextPieces) {
            if (piece != null && !TextUtils.isEmpty(piece.text)
                    && piece.defaultShowText != null && !piece.defaultShowText.equals(piece.text)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Object clone() {
        // Fresh ArrayLists are created so the clone never shares list objects with this sticker.
        // ParcelUtils then fills them from this sticker's lists using InnerPiece.CREATOR.
        StickerEntity obj = (StickerEntity) super.clone();
        obj.imagePieces = new ArrayList<>();
        obj.editableTextPieces = new ArrayList<>();
        obj.uneditableTextPieces = new ArrayList<>();
        ParcelUtils.copyParcelableList(this.imagePieces, obj.imagePieces, InnerPiece.CREATOR);
        ParcelUtils.copyParcelableList(this.editableTextPieces, obj.editableTextPieces, InnerPiece.CREATOR);
        ParcelUtils.copyParcelableList(this.uneditableTextPieces, obj.uneditableTextPieces, InnerPiece.CREATOR);
        return obj;
    }

    public static final Parcelable.Creator<StickerEntity> CREATOR =
            new Parcelable.Creator<StickerEntity>() {
                @Override
                public StickerEntity createFromParcel(Parcel source) {
                    return new StickerEntity(source);
                }

                @Override
                public StickerEntity[] newArray(int size) {
                    return new StickerEntity[size];
                }
            };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean initExtraFieldsIfNeed() {
        return initExtraParamsIfNeed();
    }

    /**
     * Returns whether the sticker's config is loaded. Online materials return false without
     * parsing until getDownloadStatus() reports 2.
     */
    public boolean initExtraParamsIfNeed() {
        //在线素材未下载完成时不需要初始化
        if (isOnline() && getDownloadStatus() != 2) {
            return false;
        }
        // Ordinary stickers parse their config once and cache the result in
        // isExtraMaterialParamInit; later calls return it without reparsing. Camera watermarks
        // clear the flag and reparse every time, so watermarks never report fully initialized.
        if (getCategoryId() != Category.CAMERA_WATERMARK.getCategoryId()) {
            // The || short-circuits, so once the flag is true loadEntity is not called again for
            // this instance.
            isExtraMaterialParamInit = isExtraMaterialParamInit || StickerConfigParser.getInstance().loadEntity(this);
            return isExtraMaterialParamInit;
        } else {
            isExtraMaterialParamInit = false;
            return StickerConfigParser.getInstance().loadEntity(this);
        }

    }

    /**
     * When editable pieces exist, the hash is built from a string of each piece's hash plus
     * showPinyin. For example, pieces hashing to 5 and -3 with pinyin off give
     * "_5_-3_false".hashCode(). With a null or empty list it falls back to the inherited hash, so
     * the editable text no longer influences it.
     */
    @Override
    public int hashCode() {
        if (editableTextPieces != null && editableTextPieces.size() != 0){
            String allHashCode = "";
            for (InnerPiece piece : editableTextPieces) {
                allHashCode = allHashCode + "_" + piece.hashCode();
            }
            allHashCode += "_" + showPinyin;
            return allHashCode.hashCode();
        } else {
            return super.hashCode();
        }
    }

    /**
     * Extends hashCode with the flip flag. Two stickers match when the strings "hash_flip" built
     * for each have equal string hashes, so flipping one sticker makes an otherwise equal pair
     * differ.
     */
    public boolean allEquals(StickerEntity stickerEntity){
        String allHashCode = stickerEntity.hashCode() + "_" + stickerEntity.isHorizontalFlip;
        String allHashCode2 = hashCode() + "_" + isHorizontalFlip;
        return allHashCode.hashCode() == allHashCode2.hashCode();
    }

    @Override
    public String toString() {
        // Lists resID followed by one line per editable piece; the pieces' toString adds the hash
        // used in change detection.
        String result = String.valueOf(resID);
        if (editableTextPieces != null) {
            for (int i = 0; i < editableTextPieces.size(); i++) {
                result += " edit piece[" + i + "]: " + editableTextPieces.get(i).toString() + "\n";
            }
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.backgroundImagePath);
        dest.writeString(this.thumbnailPath);
        dest.writeInt(this.stickPosition);
        dest.writeInt(this.stickLeftOrRight);
        dest.writeString(this.mStatisticsId);
        dest.writeByte((byte) (this.isHorizontalFlip ? 1 : 0));
        dest.writeByte((byte) (this.showPinyin ? 1 : 0));
        dest.writeInt(this.srcWidth);
        dest.writeInt(this.srcHeight);
        dest.writeLong(this.resID);
        dest.writeInt(this.version);
        dest.writeTypedList(this.imagePieces);
        dest.writeTypedList(this.uneditableTextPieces);
        dest.writeTypedList(this.editableTextPieces);
        dest.writeInt(this.lastEditingTextPieceIndex);
    }


    /**
     * Describes one image or text element inside a sticker: its kind in pieceType, its dynamic
     * content source in contentType, its text, style and layout frame. It is parceled on its own
     * so piece lists can travel in Bundles and Parcels.
     */
    public static class InnerPiece implements Parcelable {

        /**
         * Text content kinds (common, date, location, weather, temperature, steps, altitude,
         * speed) share the 0..7 range with the image content kinds below, so contentType only
         * makes sense together with pieceType.
         */
        public static final int PIECE_CONTENT_TYPE_TEXT__COMMON = 0;

        public static final int PIECE_CONTENT_TYPE_TEXT__DATE = 1;

        public static final int PIECE_CONTENT_TYPE_TEXT__LOCATION = 2;

        public static final int PIECE_CONTENT_TYPE_TEXT__WEATHER = 3;

        public static final int PIECE_CONTENT_TYPE_TEXT__TEMPERATURE = 4;

        public static final int PIECE_CONTENT_TYPE_TEXT__STEPS = 5;

        public static final int PIECE_CONTENT_TYPE_TEXT__ALTITUDE = 6;

        public static final int PIECE_CONTENT_TYPE_TEXT__SPEED = 7;

        public static final int PIECE_CONTENT_TYPE_IMAGE__COMMON = 0;

        public static final int PIECE_CONTENT_TYPE_IMAGE__WEATHER_ICON = 1;

        public static final int PIECE_CONTENT_TYPE_NONE = -1;

        public static final int PIECE_TYPE_IMAGE = 10;

        public static final int PIECE_TYPE_TEXT = 20;

        public static final int HORIZONTAL_LEFT = 0;

        public static final int HORIZONTAL_CENTER = 1;

        public static final int HORIZONTAL_RIGHT = 2;

        public static final int VERTICAL_TOP = 0;

        public static final int VERTICAL_CENTER = 1;

        public static final int VERTICAL_BOTTOM = 2;

        public int pieceType;

        public int contentType;

        public String imagePath;

        public int weatherIconColor;

        /**
         * Template text that getDefaultShowText passes, with format, language and textCase, to
         * WeatherInfo.formatTemplate to produce the displayed default.
         */
        public String defaultText = "";

        public String text;

        public boolean editable;

        public String format;

        public String language;

        public int align;

        public int textCase;

        public String fontName = "SystemFont";

        public String fontPath = null;

        public int textColor;

        public int textAlpha = 100;

        public boolean isBold;

        public boolean showShadow;

        public int shadowColor;

        public PointF shadowOffset;

        public RectF contentFrame;

        public String mPinyinWords;

        public boolean isVerticalText = false;

        public boolean isOrientationRTL = true;

        public int verticalAlign = VERTICAL_CENTER;

        public float maxTextHeight;

        public float minTextHeight;

        /**
         * Lazily filled cache of the formatted default text. It is not parceled, so a restored
         * piece recomputes it on the next getDefaultShowText call.
         */
        private String defaultShowText;

        public String fontDisplayName = "SystemFont";

        /**
         * Resolved from application resources when InnerPiece is first loaded, so
         * BaseApplication.getApplication() must already return the application at that point.
         */
        public static final String DEFAULT_TEXT_BUBBLE_TEXT = BaseApplication.getApplication().getString(AppResources.MaterialCenterStrings.meitu_camera__text_bubble_default_text);

        public static final String DEFAULT_ALTITUDE_TEXT = "50";

        public static final String DEFAULT_SPEED_TEXT = "0";

        public static final String DEFAULT_LOCATION = "The Earth";

        public InnerPiece(int pieceType) {
            this.pieceType = pieceType;
        }

        /**
         * Reads fields in the same order InnerPiece.writeToParcel writes them. shadowOffset and
         * the cached defaultShowText are not in the parcel and come back as null.
         */
        public InnerPiece(Parcel in) {
            pieceType = in.readInt();
            contentType = in.readInt();
            imagePath = in.readString();
            weatherIconColor = in.readInt();
            defaultText = in.readString();
            text = in.readString();
            editable = in.readByte() != 0;
            format = in.readString();
            language = in.readString();
            align = in.readInt();
            textCase = in.readInt();
            fontName = in.readString();
            fontDisplayName = in.readString();
            fontPath = in.readString();
            textColor = in.readInt();
            textAlpha = in.readInt();
            isBold = in.readByte() != 0;
            showShadow = in.readByte() != 0;
            shadowColor = in.readInt();
            contentFrame = in.readParcelable(RectF.class.getClassLoader());
            isVerticalText = in.readByte() != 0;
            isOrientationRTL = in.readByte() != 0;
            verticalAlign = in.readInt();
            maxTextHeight = in.readFloat();
            minTextHeight = in.readFloat();
            mPinyinWords = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.pieceType);
            dest.writeInt(this.contentType);
            dest.writeString(this.imagePath);
            dest.writeInt(this.weatherIconColor);
            dest.writeString(this.defaultText);
            dest.writeString(this.text);
            dest.writeByte((byte) (this.editable ? 1 : 0));
            dest.writeString(this.format);
            dest.writeString(this.language);
            dest.writeInt(this.align);
            dest.writeInt(this.textCase);
            dest.writeString(this.fontName);
            dest.writeString(this.fontDisplayName);
            dest.writeString(this.fontPath);
            dest.writeInt(this.textColor);
            dest.writeInt(this.textAlpha);
            dest.writeByte((byte) (this.isBold ? 1 : 0));
            dest.writeByte((byte) (this.showShadow ? 1 : 0));
            dest.writeInt(this.shadowColor);
            // contentFrame is nested as a Parcelable, which also handles a null frame; the reader
            // uses RectF's class loader to match.
            dest.writeParcelable(this.contentFrame, 0);
            dest.writeByte((byte) (this.isVerticalText ? 1 : 0));
            dest.writeByte((byte) (this.isOrientationRTL ? 1 : 0));
            dest.writeInt(this.verticalAlign);
            dest.writeFloat(this.maxTextHeight);
            dest.writeFloat(this.minTextHeight);
            dest.writeString(this.mPinyinWords);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * 与 hashCode 保持一致：比较文字属性、字体与文字内容
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            try {
                InnerPiece piece1 = (InnerPiece)obj;
                boolean isSimpleTextPropPassed = textAlpha == piece1.textAlpha
                        && textColor == piece1.textColor
                        && showShadow == piece1.showShadow
                        && isBold == piece1.isBold;
                boolean isFontSame = (TextUtils.isEmpty(fontName) && TextUtils.isEmpty(piece1.fontName))
                        || fontName.equals(piece1.fontName);
                boolean isTextSame = (TextUtils.isEmpty(text) && TextUtils.isEmpty(piece1.text))
                        || text.equals(piece1.text);
                return isSimpleTextPropPassed && isFontSame && isTextSame;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Empty text is replaced by the cached defaultShowText field rather than the getter,
            // so an unformatted piece contributes "null". For example, text "Hi", color -1, alpha
            // 100, not bold, with shadow and the default font hashes
            // "Hi_-1_100_false_true_SystemFont".
            String text = TextUtils.isEmpty(this.text) ? this.defaultShowText : this.text;
            String fontName = TextUtils.isEmpty(this.fontName) ? "SystemFont" : this.fontName;
            String allHashCode = text + "_" + textColor + "_" + textAlpha + "_" + isBold + "_" + showShadow + "_" + fontName;
            return allHashCode.hashCode();
        }

        /**
         * Copies the user-editable text and style settings but keeps pieceType, contentType,
         * layout alignment and defaults. contentFrame is shared by reference with src.
         */
        public void copyUserPrefFieldsFrom(InnerPiece src) {
            if (src != null) {
                this.text = src.text;
                this.textAlpha = src.textAlpha;
                this.textColor = src.textColor;
                this.showShadow = src.showShadow;
                this.isBold = src.isBold;
                this.fontName = src.fontName;
                this.fontDisplayName = src.fontDisplayName;
                this.fontPath = src.fontPath;
                this.contentFrame = src.contentFrame;
                this.mPinyinWords = src.mPinyinWords;
            }
        }

        /**
         * Formats and caches the default text on first use, and formats again on later calls while
         * the result is still empty.
         */
        public String getDefaultShowText() {
            if (TextUtils.isEmpty(defaultShowText)) {
                defaultShowText = WeatherInfo.getInstance().formatTemplate(
                        contentType, defaultText, format, language, textCase);
            }
            return defaultShowText;
        }

        /**
         * Overrides the cached value, so later getDefaultShowText calls return it instead of
         * formatting the template.
         */
        public void setDefaultShowText(String defaultShowText) {
            this.defaultShowText = defaultShowText;
        }

        @Override
        public String toString() {
            // Includes hashCode so log output can be matched against the values
            // hasChangedFromSingleCompareBase compares.
            String result = String.format("hashCode: %d, ", hashCode());
            result += "\ttext: " + text + " textColor: " + textColor + " textAlpha: " + textAlpha + "\n";
            result += "\tisBold: " + isBold + " showShadow: " + showShadow + " fontName: " + fontName + "\n";
            return result;
        }

        public static final Creator<InnerPiece> CREATOR = new Creator<InnerPiece>() {
            @Override
            public InnerPiece createFromParcel(Parcel source) {
                return new InnerPiece(source);
            }

            @Override
            public InnerPiece[] newArray(int size) {
                return new InnerPiece[size];
            }
        };
    }
}
