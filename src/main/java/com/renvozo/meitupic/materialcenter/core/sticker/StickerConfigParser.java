/*
 * Loads a sticker or text-bubble description from XML into a StickerEntity. loadEntity picks the
 * file and its folder, parseEntityFromStream stores the entity type and a path prefix in the
 * shared singleton fields, and parseStream decodes the text before parseEntityBody walks the root
 * element. parseEntityBody hands nested arrays to readImagePieces and readTextPieces, which call
 * the per-piece readers. Every relative path in the file is joined to baseDir, so that field must
 * be set for the current entity before parsing starts; two loads running at once share it.
 */
package com.renvozo.meitupic.materialcenter.core.sticker;

import android.content.res.AssetManager;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Xml;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.materialcenter.core.entities.StickerEntity;
import com.renvozo.meitupic.materialcenter.core.fonts.FontDownloadManager;
import com.renvozo.meitupic.materialcenter.core.fonts.FontInfo;
import com.renvozo.meitupic.materialcenter.core.utils.StreamUtils;
import com.renvozo.meitupic.materialcenter.core.utils.XmlPrimitiveReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 贴纸解析器
 */
public class StickerConfigParser {

    private static final String TAG = StickerConfigParser.class.getSimpleName();

    /**
     * Volatile so that the double-checked lock in getInstance never hands out a partly built
     * instance.
     */
    private static volatile StickerConfigParser instance = null;

    /**
     * Set on every parseEntityFromStream call: true when the caller passes 1 (asset-based), and it
     * decides whether a separator is appended to baseDir.
     */
    private boolean isLocal = false;
    /**
     * Prefix joined to every relative path read from the XML (thumbPath, iconPath,
     * backgroundImagePath, imagePath); it is overwritten for each entity parsed.
     */
    private String baseDir = null;

    /**
     * Lazily creates the single shared parser; the second null check inside the lock stops two
     * racing threads from each creating one.
     */
    public static StickerConfigParser getInstance() {
        if (instance == null) {
            synchronized (StickerConfigParser.class) {
                if (instance == null) {
                    instance = new StickerConfigParser();
                }
            }
        }
        return instance;
    }

    /**
     * 从InputStream中解析数据
     */
    private boolean parseStream(StickerEntity entity, InputStream inputStream) throws Exception {
        // A null stream is reported as false without throwing, so nothing is parsed and the entity
        // keeps its fields.
        if (inputStream == null) {
            Debug.b(TAG, "failed to load sticker, inputStream is null!");
            return false;
        }
        boolean success = false;// 数据加载是否成功
        try {
            // The bytes are turned into text with the platform default charset before URL
            // decoding.
            byte[] data = StreamUtils.readAllBytes(inputStream);
            String content = new String(data);
            // URL decoding turns '+' into a space and %XX into characters; a malformed % sequence
            // throws IllegalArgumentException, which parseEntityFromStream catches.
            content = URLDecoder.decode(content, "utf-8");
            if (content != null) {
                // A leading byte-order mark is removed so that the parser sees the XML declaration
                // or root tag first.
                if (content.startsWith("\ufeff")) {
                    content = content.substring(1);
                }
                StringReader sr = new StringReader(content);
                XmlPullParser parser = Xml.newPullParser();
                // Namespaces are off, so tag names come back as written and require() can match
                // with a null namespace.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(sr);
                // Moves to the root start tag that parseEntityBody requires.
                parser.nextTag();
                success = parseEntityBody(parser, entity);
            }
        } finally {
            // The stream is closed even when decoding or parsing throws; the exception still
            // reaches the caller.
            inputStream.close();
        }

        return success;
    }

    /**
     * 解析 从流中获取的 xml数据
     *
     * @param isOnline 2:在线贴纸  1:本地贴纸
     * @param baseDir  基础路径
     * @param type     1:贴纸 2:泡泡
     * @return 解析过程中未抛出异常
     */
    private boolean parseEntityFromStream(StickerEntity entity, InputStream inputStream, int isOnline, String baseDir, int type) {
        // Must be set before parsing, because parseEntityBody picks the expected root tag from it.
        entity.type = type;
        this.isLocal = isOnline == 1;
        if (isLocal) {
            this.baseDir = baseDir;
        } else {
            // Online entities get a separator appended, e.g. parentDir "/data/s/42" gives the
            // prefix "/data/s/42/"; local asset dirs are used as given and must already end with
            // one.
            this.baseDir = baseDir + File.separator;
        }
        try {
            // The boolean from parseStream is dropped: a null stream still makes this method
            // return true, and only a thrown exception gives false.
            parseStream(entity, inputStream);
            return true;
        } catch (Exception e) {
            // On an exception the entity keeps whatever fields were filled before the failure.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * parse entity data from xml data, and then, store all data to the input entity
     *
     * @param parser   xml parser
     * @param entity   the entity to store data
     * @return True: success
     * False: failed.
     * @throws org.xmlpull.v1.XmlPullParserException
     * @throws IOException
     */
    private boolean parseEntityBody(XmlPullParser parser, StickerEntity entity) throws XmlPullParserException, IOException {
        if (parser == null) {
            Debug.b(TAG, "failed to parse XML:parser is null!");
            return false;
        }
        // Type 1 expects a <sticker> root; any other type expects <textBubble>.
        String endTag = "";
        if (entity.type == 1) {
            endTag = "sticker";
        } else {
            endTag = "textBubble";
        }

        // Throws XmlPullParserException if the root tag differs, which aborts the whole parse.
        parser.require(XmlPullParser.START_TAG, null, endTag);
        // Each child handler consumes up to its own end tag, so the first END_TAG seen here is the
        // root's. Text and whitespace events are skipped.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("resId")) {
                // Long.parseLong throws NumberFormatException on empty, null or non-numeric text,
                // which ends the parse.
                entity.resID = Long.parseLong(XmlPrimitiveReader.readText(parser, "resId"));

            } else if (name.equals("version")) {
                entity.version = XmlPrimitiveReader.readInt(parser, "version");

            } else if (name.equals("name")) {
                // Read only to move the parser past the element.
                XmlPrimitiveReader.readText(parser, "name"); // we don't need name tag info

            } else if (name.equals("thumbPath")) {
                entity.thumbnailPath = XmlPrimitiveReader.readText(parser, "thumbPath");
                if (entity.thumbnailPath != null) {
                    entity.thumbnailPath = baseDir + entity.thumbnailPath;
                }

            } else if (name.equals("iconPath")) {
                // Writes the same field as thumbPath, so whichever of the two tags comes later in
                // the file wins.
                entity.thumbnailPath = XmlPrimitiveReader.readText(parser, "iconPath");
                if (entity.thumbnailPath != null) {
                    entity.thumbnailPath = baseDir + entity.thumbnailPath;
                }
            } else if (name.equals("width")) {
                entity.srcWidth = XmlPrimitiveReader.readInt(parser, "width");

            } else if (name.equals("height")) {
                entity.srcHeight = XmlPrimitiveReader.readInt(parser, "height");

            } else if (name.equals("backgroundImagePath")) {
                // Unlike thumbPath, the text is joined to baseDir without a null check.
                entity.backgroundImagePath = baseDir + XmlPrimitiveReader.readText(parser, "backgroundImagePath");

            } else if (name.equals("posFaceType")) {
                entity.stickPosition = XmlPrimitiveReader.readInt(parser, "posFaceType");

            } else if (name.equals("posLeftOrRight")) {
                entity.stickLeftOrRight = XmlPrimitiveReader.readInt(parser, "posLeftOrRight");

            } else if (name.equals("imagePieceArray")) {
                readImagePieces(parser, entity);

            } else if (name.equals("textPieceArray")) {
                readTextPieces(parser, entity);

            } else {
                // Unknown tags are skipped together with their children, so the parser stays
                // aligned for the next sibling.
                XmlPrimitiveReader.skipToEndTag(parser);
            }
        }
        return true;
    }

    /**
     * Expects text shaped like "{{x, y}, {w, h}}": the outer pair of characters is cut off, braces
     * and spaces are removed, and the commas split it. For example "{{10, 20}, {30, 40}}" becomes
     * "10,20,30,40", giving left 10, top 20, right 40 and bottom 60. Values must be integers, so
     * "10.5" fails parseInt. Text shorter than two characters throws from substring, because the
     * cut is outside the try.
     */
    private RectF parseRect(String rectStr) {
        RectF rect = null;
        if (rectStr != null) {
            rectStr = rectStr.substring(1, rectStr.length() - 1);
            rectStr = rectStr.replace("{", "").replace("}", "");
            rectStr = rectStr.replace(" ", "");
            String rectString[] = rectStr.split(",");
            if (rectString != null && rectString.length >= 4) {
                rect = new RectF();
                try {
                    rect.left = Integer.parseInt(rectString[0]);
                    rect.top = Integer.parseInt(rectString[1]);
                    rect.right = rect.left + Integer.parseInt(rectString[2]);
                    rect.bottom = rect.top + Integer.parseInt(rectString[3]);
                } catch (Exception e) {
                    // the partially filled rect is still returned
                    Debug.b(TAG, "failed to parse String to rect!!!");
                }
            } else {
                Debug.b(TAG, "failed to parse String to rect!!!");
            }
        }
        return rect;
    }

    /**
     * Consumes the whole element; returns null when its text is null or cannot be split into four
     * values.
     */
    private RectF readRect(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
        RectF rect = null;
        if (parser != null) {
            String rectStr = XmlPrimitiveReader.readText(parser, tagName);
            if (rectStr != null) {
                rect = parseRect(rectStr);
            }
        }
        return rect;
    }

    /**
     * Parses an image piece of the sticker description.
     */
    private StickerEntity.InnerPiece readImagePiece(XmlPullParser parser) throws XmlPullParserException,
            IOException {
        if (parser == null) {
            Debug.b(TAG, "failed to readImageInnerPiece:parser is null!");
            return null;
        }
        StickerEntity.InnerPiece piece = new StickerEntity.InnerPiece(10);

        // Start and end are both required so that the parser is left on </imagePiece>, which keeps
        // the loop in readImagePieces in step.
        parser.require(XmlPullParser.START_TAG, null, "imagePiece");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("type")) {
                piece.contentType = XmlPrimitiveReader.readInt(parser, "type");

            } else if (name.equals("imagePath")) {
                String relativePath = XmlPrimitiveReader.readText(parser, "imagePath");
                if (relativePath != null) {
                    // A missing path leaves imagePath as the constructor set it.
                    piece.imagePath = baseDir + relativePath;
                }
            } else if (name.equals("weatherColor")) {
                piece.weatherIconColor = XmlPrimitiveReader.readColorDefault(parser, "weatherColor");
            } else if (name.equals("frameRect")) {
                piece.contentFrame = readRect(parser, "frameRect");
            } else {
                XmlPrimitiveReader.skipToEndTag(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "imagePiece");
        return piece;
    }

    /**
     * Loads entity and stores the resource data.
     */
    public boolean loadEntity(StickerEntity entity) {
        // Chooses where to read: online entities from the file system and others from the APK
        // assets. It then parses the file into the entity and returns the parse result.
        String parentDir;
        InputStream is = null;
        // The content dir may name a file or a folder; for a file, its parent folder is where the
        // XML is looked for.
        if (entity.isOnline()) {
            if (TextUtils.isEmpty(entity.getContentDir())) {
                return false;
            }
            File file = new File(entity.getContentDir());
            if (file.isFile()) {
                parentDir = file.getParentFile().getAbsolutePath();
            } else {
                parentDir = entity.getContentDir();
            }
            try {
                // Category 1012 reads StickerInfo.xml; every other category reads
                // TextBubbleInfo.xml. The ids are compared as strings, so this matches whenever
                // the category id prints as "1012".
                if (String.valueOf(1012L).equals(String.valueOf(entity.getCategoryId()))) {
                    is = new FileInputStream(parentDir + "/" + "StickerInfo.xml");
                } else {
                    is = new FileInputStream(parentDir + "/" + "TextBubbleInfo.xml");
                }
            } catch (IOException e) {
                // A missing file surfaces as FileNotFoundException, so false is returned before
                // any parsing.
                e.printStackTrace();
                return false;
            }
        } else {
            // Stickers that are not online are read from the APK assets.
            AssetManager asset = BaseApplication.getApplication().getAssets();
            try {
                if (String.valueOf(1012L).equals(String.valueOf(entity.getCategoryId()))) {
                    is = asset.open(entity.getContentDir() + "StickerInfo.xml");
                } else {
                    is = asset.open(entity.getContentDir() + "TextBubbleInfo.xml");
                }
                // Assigned only after the open succeeds; the catch returns, so parentDir is always
                // set by the time it is used below.
                parentDir = entity.getContentDir();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        boolean success;
        if (String.valueOf(1012L).equals(String.valueOf(entity.getCategoryId()))) {
            // The load result is what loadEntity returns, so a failed parse gives false.
            success = parseEntityFromStream(entity, is, entity.isOnline() ? 2 : 1, parentDir, 1);
        } else {
            // isOnline maps to 2 and offline to 1, which parseEntityFromStream reads as "not
            // local" and "local".
            success = parseEntityFromStream(entity, is, entity.isOnline() ? 2 : 1, parentDir, 2);
        }
        // Set whether or not parsing succeeded.
        entity.mStatisticsId = String.valueOf(entity.getMaterialId());

        return success;
    }

    /**
     * Parses the image group piece object.
     */
    private void readImagePieces(XmlPullParser parser, StickerEntity entity) throws XmlPullParserException,
            IOException {
        if (parser == null) {
            Debug.b(TAG, "failed to readImageInnerPieces:parser is null!");
            return;
        }
        // A new list replaces any earlier one, so a second imagePieceArray would discard the
        // pieces from the first.
        entity.imagePieces = new ArrayList<StickerEntity.InnerPiece>();

        parser.require(XmlPullParser.START_TAG, null, "imagePieceArray");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Only <imagePiece> children become pieces; other children are skipped whole.
            if (name.equals("imagePiece")) {
                StickerEntity.InnerPiece innerPiece = readImagePiece(parser);
                if (innerPiece != null) {
                    entity.imagePieces.add(innerPiece);
                }
            } else {
                XmlPrimitiveReader.skipToEndTag(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "imagePieceArray");
    }

    /**
     * Parses the text group piece object.
     */
    private void readTextPieces(XmlPullParser parser, StickerEntity entity) throws XmlPullParserException, IOException {
        if (parser == null) {
            Debug.b(TAG, "failed to readTextInnerPieces:parser is null!");
            return;
        }
        // Both lists are recreated on each textPieceArray, so earlier text pieces are dropped.
        entity.uneditableTextPieces = new ArrayList<StickerEntity.InnerPiece>();
        entity.editableTextPieces = new ArrayList<StickerEntity.InnerPiece>();

        parser.require(XmlPullParser.START_TAG, null, "textPieceArray");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("textPiece")) { // text piece
                StickerEntity.InnerPiece textInnerPiece = readTextPiece(parser, entity);
                if (textInnerPiece != null) {
                    // Sorted after the whole piece is read, so the <editable> tag may appear
                    // anywhere inside <textPiece>.
                    if (textInnerPiece.editable) {
                        entity.editableTextPieces.add(textInnerPiece);
                    } else {
                        entity.uneditableTextPieces.add(textInnerPiece);
                    }
                }
            } else {
                XmlPrimitiveReader.skipToEndTag(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "textPieceArray");
    }

    /**
     * Parses a text piece of the sticker description.
     */
    private StickerEntity.InnerPiece readTextPiece(XmlPullParser parser, StickerEntity entity) throws XmlPullParserException,
            IOException {
        if (parser == null) {
            Debug.b(TAG, "failed to readTextInnerPiece:parser is null!");
            return null;
        }
        StickerEntity.InnerPiece piece = new StickerEntity.InnerPiece(20);

        // Requiring both tags leaves the parser on </textPiece> for the caller's loop.
        parser.require(XmlPullParser.START_TAG, null, "textPiece");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("type")) {
                piece.contentType = XmlPrimitiveReader.readInt(parser, "type");

            } else if (name.equals("text")) {
                String defaultText = XmlPrimitiveReader.readText(parser, "text");
                if (defaultText != null) {
                    // Null text keeps the default text from the constructor.
                    piece.defaultText = defaultText;
                }
            } else if (name.equals("format")) {
                piece.format = XmlPrimitiveReader.readText(parser, "format");

            } else if (name.equals("language")) {
                piece.language = XmlPrimitiveReader.readText(parser, "language");
            } else if (name.equals("align")) {
                piece.align = XmlPrimitiveReader.readInt(parser, "align");

            } else if (name.equals("caseString")) {
                piece.textCase = XmlPrimitiveReader.readInt(parser, "caseString");

            } else if (name.equals("editable")) {
                piece.editable = XmlPrimitiveReader.readBoolean(parser, "editable");

            } else if (name.equals("color")) {
                piece.textColor = XmlPrimitiveReader.readColorDefault(parser, "color");

            } else if (name.equals("font")) {
                piece.fontName = XmlPrimitiveReader.readText(parser, "font");
                // The first downloaded font wins if its name equals the tag text, its display name
                // contains the text ignoring case, or its download URL equals the text. An empty
                // font name matches nothing.
                List<FontInfo> fontInfoList = FontDownloadManager.getInstance().getFontList();
                if (fontInfoList != null && fontInfoList.size() > 0) {
                    for (FontInfo fontInfo : fontInfoList) {
                        if (!TextUtils.isEmpty(piece.fontName) && (piece.fontName.equals(fontInfo.getFontName())
                                || fontInfo.getDisplayName().toLowerCase().contains(piece.fontName.toLowerCase())
                                || fontInfo.getDownloadUrl().equals(piece.fontName))) {
                            piece.fontPath = fontInfo.getFontPath();
                            break;
                        }
                    }
                }
                //如果没找到就用原字段拼接路径
                if (TextUtils.isEmpty(piece.fontPath) && !TextUtils.isEmpty(piece.fontName)) {
                    // Fallback path, e.g. font "Roboto" with no match gives "fonts/Roboto.ttf"
                    // with a "/" separator.
                    piece.fontPath = "fonts" + File.separator + piece.fontName + ".ttf";
                }
            } else if (name.equals("isBold")) {
                piece.isBold = XmlPrimitiveReader.readBoolean(parser, "isBold");

            } else if (name.equals("showShadow")) {
                piece.showShadow = XmlPrimitiveReader.readBoolean(parser, "showShadow");

            } else if (name.equals("shadowOffset")) {
                // Scaled by the entity's srcWidth and srcHeight, so <width> and <height> must come
                // before the text pieces for the offset to use the sticker's size.
                piece.shadowOffset = readPoint(parser, entity, "shadowOffset");
            } else if (name.equals("shadowColor")) {
                // 0x8F000000 is the fallback passed when the color text is absent or unreadable.
                piece.shadowColor = XmlPrimitiveReader.readColor(parser, "shadowColor", 0x8F000000);
            } else if (name.equals("frameRect")) {
                piece.contentFrame = readRect(parser, "frameRect");
            } else if (name.equals("isVerticalText")) {
                piece.isVerticalText = XmlPrimitiveReader.readBoolean(parser, "isVerticalText");
            } else if (name.equals("isOrientationRTL")) {
                piece.isOrientationRTL = XmlPrimitiveReader.readBoolean(parser, "isOrientationRTL");
            } else if (name.equals("verticalAlign")) {
                piece.verticalAlign = XmlPrimitiveReader.readInt(parser, "verticalAlign");
            } else if (name.equals("maxTextHeight")) {
                piece.maxTextHeight = XmlPrimitiveReader.readFloat(parser, "maxTextHeight");
            } else if (name.equals("minTextHeight")) {
                piece.minTextHeight = XmlPrimitiveReader.readFloat(parser, "minTextHeight");
            } else {
                XmlPrimitiveReader.skipToEndTag(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "textPiece");
        return piece;
    }

    /**
     * 读取点的坐标,相对于图片的坐标
     *
     * @throws IOException
     * @throws XmlPullParserException
     */
    public PointF readPoint(XmlPullParser parser, StickerEntity entity, String elementName) throws IOException, XmlPullParserException {
        // Returns the point as a fraction of the source image size. For example "{4, 6}" with
        // width 200 and height 300 gives (0.02, 0.02). Float division by a zero width or height
        // gives Infinity or NaN rather than throwing.
        if (parser == null) {
            return null;
        }
        String point = XmlPrimitiveReader.readText(parser, elementName);
        if (point == null) {
            return null;
        }
        PointF ret = null;
        try {
            // All braces are removed and nothing is cut off first, unlike parseRect; only the
            // first two values are used.
            point = point.replace("{", "").replace("}", "");
            point = point.replace(" ", "");
            String[] strVal = point.split(",");
            if (strVal != null && strVal.length >= 2) {
                ret = new PointF();
                ret.x = Float.parseFloat(strVal[0]) / entity.srcWidth;
                ret.y = Float.parseFloat(strVal[1]) / entity.srcHeight;
            } else {
                // Fewer than two values gives null, so the caller's field is cleared.
                ret = null;
            }
        } catch (Exception e) {
            // the partially filled point is still returned
            Debug.b(TAG, "Failed to load point");
        }
        return ret;
    }
}
