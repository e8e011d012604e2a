/*
 * Turns a poster layout XML stream into the patchedWorld field: parsePatchedWorld reads the root
 * element, builds the world once its size tags are read, and sends each patch list to a list
 * parser. Each list parser hands every child element to a per-patch parser, which fills a builder
 * sized from the current world and returns the built patch for adding to the world. The world must
 * be built before any background or patch element is read, because those branches dereference
 * patchedWorld and read its width and height. getCategoryId picks the canvas margin and the
 * interaction flags set on photo patches. Small helpers turn comma-separated tag text into a Rect,
 * a PointF or an int array, and the public setters change the world after parsing.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import android.graphics.PointF;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Xml;

import com.renvozo.resources.AppResources;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.BoundaryPatch;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.CornerIconDrawable;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.ImagePatch;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.ImagePatchDrawable;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.LayerPolicy;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PatchedWorld;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PosterPhotoPatch;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.SelectionBorderDrawable;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.TextPatch;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.TextPatchDrawable;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.TextPatchBuilder;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PosterPhotoPatchBuilder;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PatchedWorldBuilder;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.TextType;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.HorizontalAlign;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.VerticalAlign;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.CaseString;
import com.renvozo.meitupic.materialcenter.core.utils.XmlTypedReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * xml解析,若配置文件格式有改变,记得修改
 */
public class PosterEntity extends PatchedWorldEntity {

    /**
     * Returned by getConfigFileName as the name of the layout file for this entity.
     */
    public static final String CONFIG_FILE_NAME = "PuzzleInfo.xml";
    public static final long BACKGROUND_COLOR_ADJUSTABLE_POSTER_FRAME_ID = 10099000;
    private static final String TAG = "PosterEntity";
    /**
     * Root element name; parsePatchedWorld requires the first tag of the stream to be this one,
     * otherwise the whole parse stops in its catch block.
     */
    private static final String CONFIG_TAG__ROOT = "puzzle";
    private static final String CONFIG_TAG__WIDTH = "width";
    private static final String CONFIG_TAG__HEIGHT = "height";
    /**
     * Mixed list whose children may be photo, image or text patch elements; parseAndAddPatches
     * handles it, unlike the single-kind lists below.
     */
    private static final String CONFIG_TAG__PUZZLE_PATCH_LIST = "puzzlePieces";
    private static final String CONFIG_TAG__PHOTO_PATCH_LIST = "photoPuzzlePieces";
    private static final String CONFIG_TAG__IMAGE_PATCH_LIST = "imagePuzzlePieces";
    private static final String CONFIG_TAG__TEXT_PATCH_LIST = "textPuzzlePieces";
    private static final String CONFIG_TAG__BOUNDARY_PATCH_LIST = "boundaryPieces";
    private static final String CONFIG_TAG__IMAGE_PATCH = "imagePuzzle";

    private static final String CONFIG_TAG__PHOTO_PATCH = "photoPuzzle";

    private static final String CONFIG_TAG__TEXT_PATCH = "textPuzzle";
    private static final String CONFIG_TAG__BOUNDARY_PATCH = "boundaryPiece";
    /**
     * Same string as the text patch type tag; the two never clash because each is only looked up
     * inside its own patch element's parser.
     */
    private static final String CONFIG_TAG__IMAGE_PATCH_TYPE = "type";
    private static final String CONFIG_TAG__IMAGE_PATCH_TEXTURE_PATH = "imagePath";
    private static final String CONFIG_TAG__IMAGE_PATCH_WEATHER_ICON_COLOR = "weatherColor";
    /**
     * Text of this tag is read by parsePatchBound as four numbers in the order x, y, width,
     * height, with braces and spaces ignored.
     */
    private static final String CONFIG_TAG__PATCH_BOUND = "frameRect";
    /**
     * Wrapper holding one or more frameRect children; only the first child's bound is applied,
     * through parseFirstPatchBound.
     */
    private static final String CONFIG_TAG__PATCH_BOUND_VARIANTS = "frameRectArray";
    private static final String CONFIG_TAG__PATCH_USE_RELATIVE_POSITION = "useRelativePosition";
    /**
     * Four comma-separated values read in the order relative left, relative top, width, height.
     */
    private static final String CONFIG_TAG__PATCH_RELATIVE_POSITION = "relativePosition";
    /**
     * A missing value reads as -1, which image patches treat as anchored at head or footing.
     */
    private static final String CONFIG_TAG__PATCH_PHOTO_ANCHOR_INDEX = "photoAnchorIndex";
    private static final String CONFIG_TAG__PATCH_ANCHOR_TYPE = "anchorType";
    private static final String CONFIG_TAG__PATCH_LAYER_POLICY = "layerPolicy";
    private static final String CONFIG_TAG__PATCH_INDEX = "patchIndex";
    /**
     * Four comma-separated values for left, top, right and bottom; a side counts as having a
     * neighbor only when its value is exactly 1.
     */
    private static final String CONFIG_TAG__PATCH_BORDER_HAS_NEIGHBORS = "borderHasNeighbors";
    private static final String CONFIG_TAG__PHOTO_INDEX = "photoIndex";

    private static final String CONFIG_TAG__PHOTO_PATCH_INNER_FRAME = "backgroundImageInnerFrame";
    /**
     * Same string as the top-level width tag; inside a photoPuzzle element it is consumed by
     * parsePhotoPatch, so the top-level loop never sees it.
     */
    private static final String CONFIG_TAG__PHOTO_WIDTH = "width";
    private static final String CONFIG_TAG__PHOTO_HEIGHT = "height";
    private static final String CONFIG_TAG__PHOTO_MARGINS = "margins";
    private static final String CONFIG_TAG__PHOTO_ROTATE = "rotate";

    private static final String CONFIG_TAG__PHOTO_SCALE_RATIO = "scaleRatio";
    private static final String CONFIG_TAG__PHOTO_CENTER_POINT_HORIZONTAL_BIAS = "centerPointHorizontalBias";
    private static final String CONFIG_TAG__PHOTO_CENTER_POINT_VERTICAL_BIAS = "centerPointVerticalBias";
    private static final String CONFIG_TAG__BOUNDARY_TRANSLATE_DIRECTION = "translateDirection";
    private static final String CONFIG_TAG__BOUNDARY_PATCHES_DIVIDED_BY = "patchesDividedBy";
    private static final String CONFIG_TAG__BOUNDARY_PATCHES_PAIRED_NEGATIVE = "patchesPairedNegative";
    private static final String CONFIG_TAG__BOUNDARY_PATCHES_PAIRED_POSITIVE = "patchesPairedPositive";
    private static final String CONFIG_TAG__BOUNDARY_PATCHES_PAIRED = "patchesPaired";
    private static final String CONFIG_TAG__TEXT_PATCH_TYPE = "type";
    private static final String CONFIG_TAG__TEXT_PATCH_TEXT = "text";
    private static final String CONFIG_TAG__TEXT_PATCH_TEXT_FORMAT = "format";
    private static final String CONFIG_TAG__TEXT_PATCH_TEXT_LANG = "language";
    private static final String CONFIG_TAG__TEXT_PATCH_TEXT_COLOR = "color";
    private static final String CONFIG_TAG__TEXT_PATCH_TEXT_HORIZONTAL_ALIGN = "align";
    private static final String CONFIG_TAG__TEXT_PATCH_TEXT_VERTICAL_ALIGN = "alignVertical";
    private static final String CONFIG_TAG__TEXT_PATCH_TEXT_WITH_SHADOW = "isShadow";
    private static final String CONFIG_TAG__TEXT_PATCH_TEXT_SHADOW_OFFSET = "shadowOffset";
    private static final String CONFIG_TAG__TEXT_PATCH_TEXT_SHADOW_COLOR = "shadowColor";
    private static final String CONFIG_TAG__TEXT_PATCH_TEXT_CASE_STRING = "caseString";

    private static final String CONFIG_TAG__TEXT_PATCH_TEXT_FONT = "font";
    private static final String CONFIG_TAG__TEXT_PATCH_TEXT_IS_VERTICAL = "isVertical";
    private static final String CONFIG_TAG__TEXT_PATCH_TEXT_MAX_COUNT = "maxCount";
    private static final String CONFIG_TAG__TEXT_PATCH_TEXT_MAX_FONT_SIZE = "maximumFontSize";
    private static final String CONFIG_TAG__TEXT_PATCH_TEXT_MIN_FONT_SIZE = "minimumFontSize";

    private static final String CONFIG_TAG__TEXT_PATCH_TEXT_EDITABLE = "editable";

    private static final String CONFIG_TAG__BACKGROUND_COLOR = "backgroundColor";
    private static final String CONFIG_TAG__BACKGROUND_IMAGE_PATH = "backgroundImagePath";
    private static final String CONFIG_TAG__BACKGROUND_TYPE = "backgroundType";
    private static final String CONFIG_TAG__BACKGROUND_TILED = "backgroundTile";
    private static final String CONFIG_TAG__BACKGROUND_FILTER_MATERIAL_ID = "bgFilterMaterialId";
    /**
     * Both this tag and bgBlurFilter set the same blur config path on the root patch, so when both
     * are present the one later in the file wins.
     */
    private static final String CONFIG_TAG__BACKGROUND_BLUR_FILTER_BACKWARD_COMPAT = "backgroundFilter";
    private static final String CONFIG_TAG__BACKGROUND_BLUR_FILTER = "bgBlurFilter";
    private static final String CONFIG_TAG__SAVE_ACCORDING_TO_QUALITY = "saveAccordingToQuality";
    private static final String CONFIG_TAG__PHOTO_CONTENT_MODE = "contentMode";
    //ps:includes filter and mask
    private static final String CONFIG_TAG__FILTER_PATH = "filterPath";
    private static final String CONFIG_TAG__FILTER_MATERIAL_ID = "filterMaterialId";
    private static final String CONFIG_TAG__MASK_PATH = "maskPath";
    /**
     * File name appended to getContentDir() to form the thumbnail path.
     */
    private static final String DEFAULT_THUMBNAIL_FILE = "thumbnail";

    /**
     * 从xml读取海报数据并初始化实体
     *
     * @param stream 输入流
     */
    @Override
    protected void parsePatchedWorld(final InputStream stream) throws IOException, XmlPullParserException {
        // A null stream leaves patchedWorld untouched and the method returns without reading.
        if (stream != null) {
            try {
                final XmlPullParser parser = Xml.newPullParser();
                //读取输入流
                BufferedReader br = new BufferedReader(new InputStreamReader(stream));
                String line;
                StringBuilder sb = new StringBuilder();

                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                StringReader reader = new StringReader(sb.toString());

                //不处理命名空间
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(reader);
                //获取第一个tag
                parser.nextTag();
                //获取配置文件信息,必须在一个tag下才有效
                parser.require(XmlPullParser.START_TAG, null, CONFIG_TAG__ROOT);
                // The builder collects margin, width and height; build() is only called when the
                // width or height tag is read, so no world exists before then.
                final PatchedWorldBuilder worldBuilder = new PatchedWorldBuilder();
                //读取画布margin
                if (getCategoryId() == 3004L) {
                    worldBuilder.setMargin(3);
                } else if (getCategoryId() == 3005L) {
                    worldBuilder.setMargin(1);
                } else {
                    worldBuilder.setMargin(0);
                }

                // Each branch must consume its whole element, including the end tag, so that the
                // next END_TAG seen here is the root's own end tag.
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String name = parser.getName();
                    // Width is only stored in the builder unless the margin is 3; in that case the
                    // world is built at once, so width must come before height in the file.
                    if (name.equals(CONFIG_TAG__WIDTH)) {
                        worldBuilder.setWidth(XmlTypedReader.readIntOrZero(parser, CONFIG_TAG__WIDTH));
                        //设置width之后立刻构建PatchedWorld
                        if (worldBuilder.getMargin() == 3) {
                            patchedWorld = worldBuilder.build();
                        }
                    } else if (name.equals(CONFIG_TAG__HEIGHT)) {
                        // patchedWorld is reassigned here, so in the margin-3 case the world built
                        // at the width tag is replaced by this build; background and patch tags
                        // must therefore follow height.
                        patchedWorld = worldBuilder.setHeight(XmlTypedReader.readIntOrZero(parser, CONFIG_TAG__HEIGHT)).build();
                    } else if (name.equals(CONFIG_TAG__BACKGROUND_COLOR)) {
                        // Setting a color also sets background type 0; a later backgroundType tag
                        // can override it.
                        patchedWorld.getRootPatch().
                                setBackgroundType(0)
                                .setBackgroundColor(XmlTypedReader.readColor(parser, CONFIG_TAG__BACKGROUND_COLOR));
                    } else if (name.equals(CONFIG_TAG__BACKGROUND_IMAGE_PATH)) {
                        // A missing or empty path leaves the background as it was; a present path
                        // is joined directly to getContentDir() with no separator added and sets
                        // background type 1.
                        String backgroundImagePath = XmlTypedReader.readText(parser, CONFIG_TAG__BACKGROUND_IMAGE_PATH);
                        if (!TextUtils.isEmpty(backgroundImagePath)) {
                            patchedWorld.getRootPatch().
                                    setBackgroundTexturePath(getContentDir() + backgroundImagePath)
                                    .setBackgroundType(1);
                        }
                    } else if (name.equals(CONFIG_TAG__BACKGROUND_TILED)) {
                        patchedWorld.getRootPatch()
                                .setBackgroundTiledRepeatXY(XmlTypedReader.readBoolean(parser, CONFIG_TAG__BACKGROUND_TILED));
                    } else if (name.equals(CONFIG_TAG__BACKGROUND_FILTER_MATERIAL_ID)) {
                        // A value of 0 is taken as no filter, and the root patch is left
                        // unchanged.
                        long bgFilterMaterialId = XmlTypedReader.readLong(parser, CONFIG_TAG__BACKGROUND_FILTER_MATERIAL_ID);
                        if (bgFilterMaterialId != 0) {
                            patchedWorld.getRootPatch()
                                    .setBackgroundFilterMaterialId(bgFilterMaterialId);
                        }
                    } else if (name.equals(CONFIG_TAG__SAVE_ACCORDING_TO_QUALITY)) {
                        // Any positive integer turns quality-based saving on; 0 or a negative
                        // value turns it off.
                        patchedWorld.getRootPatch()
                                .setSaveAccordingToQuality(XmlTypedReader.readIntOrZero(parser, CONFIG_TAG__SAVE_ACCORDING_TO_QUALITY) > 0);
                    } else if (name.equals(CONFIG_TAG__BACKGROUND_BLUR_FILTER_BACKWARD_COMPAT)) {
                        // Empty text is skipped, so it cannot clear a blur path set by an earlier
                        // tag.
                        String backgroundFilterPath = XmlTypedReader.readText(parser, CONFIG_TAG__BACKGROUND_BLUR_FILTER_BACKWARD_COMPAT);
                        if (!TextUtils.isEmpty(backgroundFilterPath)) {
                            patchedWorld.getRootPatch()
                                    .setBackgroundGaussBlurConfigPath(getContentDir() + backgroundFilterPath);
                        }
                    } else if (name.equals(CONFIG_TAG__BACKGROUND_BLUR_FILTER)) {
                        String backgroundFilterPath = XmlTypedReader.readText(parser, CONFIG_TAG__BACKGROUND_BLUR_FILTER);
                        if (!TextUtils.isEmpty(backgroundFilterPath)) {
                            patchedWorld.getRootPatch()
                                    .setBackgroundGaussBlurConfigPath(getContentDir() + backgroundFilterPath);
                        }
                    } else if (name.equals(CONFIG_TAG__BACKGROUND_TYPE)) {
                        // An explicit type overrides the type set by the color branch (0) or the
                        // image path branch (1), so its place in the file decides the final type.
                        patchedWorld.getRootPatch()
                                .setBackgroundType(XmlTypedReader.readIntOrZero(parser, CONFIG_TAG__BACKGROUND_TYPE));
                    } else if (name.equals(CONFIG_TAG__IMAGE_PATCH_LIST)) {
                        // Each list parser consumes its list element up to the matching end tag
                        // and adds every parsed patch to patchedWorld in file order.
                        parseAndAddImagePatches(parser);
                    } else if (name.equals(CONFIG_TAG__TEXT_PATCH_LIST)) {
                        parseAndAddTextPatches(parser);
                    } else if (name.equals(CONFIG_TAG__PHOTO_PATCH_LIST)) {
                        parseAndAddPhotoPatches(parser);
                    } else if (name.equals(CONFIG_TAG__BOUNDARY_PATCH_LIST)) {
                        parseAndAddBoundaryPatches(parser);
                    } else if (name.equals(CONFIG_TAG__PUZZLE_PATCH_LIST)) {
                        parseAndAddPatches(parser);
                    } else if (name.equals(CONFIG_TAG__BOUNDARY_PATCH_LIST)) {
                        continue;
                    } else {
                        // Unknown tags are skipped together with their subtree so the loop stays
                        // aligned on the root's children.
                        XmlTypedReader.skipToEndTag(parser);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed whether or not parsing failed; an IOException from close is
                // the only one that leaves this method.
                stream.close();
            }
        }
    }

    @Override
    protected String getConfigFileName() {
        return CONFIG_FILE_NAME;
    }

    /**
     * 获取缩略图路径
     *
     * @return 缩略图路径
     */
    @Override
    public String getThumbnailPath() {
        return getContentDir() + DEFAULT_THUMBNAIL_FILE;
    }

    public boolean isFullyInitialized() {
        // Unconditionally throws UnsupportedOperationException.
        throw new UnsupportedOperationException("不支持此操作");
    }

    public void setWorldWidth(int width) {
        // Ignored while no world exists, for example before parsing or after a parse that failed
        // before height was read.
        if (null != patchedWorld) {
            patchedWorld.setWorldWidth(width);
        }
    }

    public void setWorldHeight(int height) {
        if (null != patchedWorld) {
            patchedWorld.setWorldHeight(height);
        }
    }

    /**
     * Handles the mixed list: photo patches get their drawables inside parsePhotoPatch, image
     * patches get an ImagePatchDrawable only when their type is not COMMON, and text patches
     * always get a TextPatchDrawable before being added.
     */
    private void parseAndAddPatches(final XmlPullParser parser) throws XmlPullParserException, IOException {
        if (null == parser) {
            Debug.b(TAG, "failed to read :parser is null!");
            return;
        }

        // A failed require throws, which reaches the catch in parsePatchedWorld and stops the
        // whole parse.
        parser.require(XmlPullParser.START_TAG, null, CONFIG_TAG__PUZZLE_PATCH_LIST);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(CONFIG_TAG__PHOTO_PATCH)) {
                PosterPhotoPatch photoPatch = parsePhotoPatch(parser);
                if (null != photoPatch) {
                    patchedWorld.addPatch(photoPatch);
                }
            } else if (name.equals(CONFIG_TAG__IMAGE_PATCH)) {
                ImagePatch imagePatch = parseImagePatch(parser);
                if (null != imagePatch) {
                    // COMMON image patches are added with no non-background drawable attached
                    // here.
                    if (imagePatch.getImageType() != ImagePatch.ImageType.COMMON) {
                        imagePatch.addNonBackgroundPatchDrawable(new ImagePatchDrawable(imagePatch));
                    }
                    patchedWorld.addPatch(imagePatch);
                }
            } else if (name.equals(CONFIG_TAG__TEXT_PATCH)) {
                TextPatch textPatch = parseTextPatch(parser);
                if (null != textPatch) {
                    textPatch.addNonBackgroundPatchDrawable(new TextPatchDrawable(textPatch));
                    patchedWorld.addPatch(textPatch);
                }
            } else {
                XmlTypedReader.skipToEndTag(parser);
            }
        }
        // Checks that the loop stopped on this list's own end tag.
        parser.require(XmlPullParser.END_TAG, null, CONFIG_TAG__PUZZLE_PATCH_LIST);
    }

    /**
     * 解析并将PhotoPatch加入PatchedWorld
     *
     * @param parser 解析器
     * @throws XmlPullParserException 异常
     * @throws IOException            异常
     */
    private void parseAndAddPhotoPatches(final XmlPullParser parser) throws XmlPullParserException, IOException {
        // With a null parser nothing is consumed; the caller always passes a non-null parser.
        if (null == parser) {
            Debug.b(TAG, "failed to readPhotoMask:parser is null!");
            return;
        }

        parser.require(XmlPullParser.START_TAG, null, CONFIG_TAG__PHOTO_PATCH_LIST);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();

            // Only photoPuzzle children are parsed; any other child is skipped with its subtree.
            if (tagName.equals(CONFIG_TAG__PHOTO_PATCH)) {
                PosterPhotoPatch photo = parsePhotoPatch(parser);
                if (null != photo) {
                    patchedWorld.addPatch(photo);
                }
            } else {
                XmlTypedReader.skipToEndTag(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, CONFIG_TAG__PHOTO_PATCH_LIST);
    }

    /**
     * 解析并将PosterImagePatch加入PatchedWorld
     *
     * @param parser 解析器
     * @throws XmlPullParserException 异常
     * @throws IOException            异常
     */
    private void parseAndAddImagePatches(final XmlPullParser parser) throws XmlPullParserException, IOException {
        if (null == parser) {
            Debug.b(TAG, "failed to parseImagePatch:parser is null!");
            return;
        }

        parser.require(XmlPullParser.START_TAG, null, CONFIG_TAG__IMAGE_PATCH_LIST);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();

            // Same drawable rule as in the mixed list: only non-COMMON image types get an
            // ImagePatchDrawable.
            if (tagName.equals(CONFIG_TAG__IMAGE_PATCH)) {
                ImagePatch imagePatch = parseImagePatch(parser);
                if (null != imagePatch) {
                    if (imagePatch.getImageType() != ImagePatch.ImageType.COMMON) {
                        imagePatch.addNonBackgroundPatchDrawable(new ImagePatchDrawable(imagePatch));
                    }
                    patchedWorld.addPatch(imagePatch);
                }
            } else {
                XmlTypedReader.skipToEndTag(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, CONFIG_TAG__IMAGE_PATCH_LIST);
    }

    /**
     * 解析并将PosterTextPatch加入PatchedWorld
     *
     * @param parser 解析器
     * @throws XmlPullParserException 异常
     * @throws IOException            异常
     */
    private void parseAndAddTextPatches(final XmlPullParser parser) throws XmlPullParserException, IOException {
        if (null == parser) {
            Debug.b(TAG, "failed to parseAndAddTextPatches : parse is null!!!");
            return;
        }

        parser.require(XmlPullParser.START_TAG, null, CONFIG_TAG__TEXT_PATCH_LIST);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();

            // Every parsed text patch gets a TextPatchDrawable before being added.
            if (tagName.equals(CONFIG_TAG__TEXT_PATCH)) {
                TextPatch textPatch = parseTextPatch(parser);
                if (null != textPatch) {
                    textPatch.addNonBackgroundPatchDrawable(new TextPatchDrawable(textPatch));
                    patchedWorld.addPatch(textPatch);
                }
            } else {
                XmlTypedReader.skipToEndTag(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, CONFIG_TAG__TEXT_PATCH_LIST);
    }


    /**
     * Reads boundaryPiece children and adds each built BoundaryPatch to the world in file order.
     */
    private void parseAndAddBoundaryPatches(final XmlPullParser parser) throws XmlPullParserException, IOException {

        if (null == parser) {
            Debug.b(TAG, "failed to read: parser is null!");
            return;
        }

        parser.require(XmlPullParser.START_TAG, null, CONFIG_TAG__BOUNDARY_PATCH_LIST);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();

            if (tagName.equals(CONFIG_TAG__BOUNDARY_PATCH)) {
                BoundaryPatch boundaryPatch = parseBoundaryPatch(parser);
                if (null != boundaryPatch) {
                    patchedWorld.addPatch(boundaryPatch);
                }
            } else {
                XmlTypedReader.skipToEndTag(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, CONFIG_TAG__BOUNDARY_PATCH_LIST);
    }

    /**
     * Collects the bound of every frameRect child of the given tag but returns only the first, or
     * null when there is none or the parser is null; later frameRects are still parsed, so bad
     * text in them still throws.
     */
    private Rect parseFirstPatchBound(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
        List<Rect> boundVariants = null;
        if (null == parser) {
            Debug.b(TAG, "failed to readPhotoMask:parser is null!");
        } else {
            boundVariants = new ArrayList<Rect>();

            parser.require(XmlPullParser.START_TAG, null, tagName);

            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals(CONFIG_TAG__PATCH_BOUND)) {
                    Rect bound = parsePatchBound(parser, CONFIG_TAG__PATCH_BOUND);
                    // parsePatchBound does not return null, so each frameRect adds an entry,
                    // possibly an all-zero Rect.
                    boundVariants.add(bound);
                } else {
                    XmlTypedReader.skipToEndTag(parser);
                }
            }

            parser.require(XmlPullParser.END_TAG, null, tagName);
        }

        Rect bound = null;
        if (boundVariants != null && boundVariants.size() > 0) {
            bound = boundVariants.get(0);
        }
        return bound;
    }

    @Nullable
    private ImagePatch parseImagePatch(final XmlPullParser parser) throws XmlPullParserException, IOException {
        if (null == parser) {
            Debug.b(TAG, "failed to parseImagePatch:parser is null!");
            return null;
        }

        // The builder is sized from the current world, so this needs patchedWorld to be built
        // already; defaults are FIT_XY scaling with stretching on.
        final ImagePatch.ImagePatchBuilder imgPatchBuilder = new ImagePatch.ImagePatchBuilder(patchedWorld.getWorldWidth(), patchedWorld.getWorldHeight());
        imgPatchBuilder.setScaleType(ImagePatch.ScaleType.FIT_XY).setStretch(true);
        //必须在一个tag下才有效
        parser.require(XmlPullParser.START_TAG, null, CONFIG_TAG__IMAGE_PATCH);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();

            if (tagName.equals(CONFIG_TAG__IMAGE_PATCH_TYPE)) {
                imgPatchBuilder.setImageType(ImagePatch.ImageType.enumOf(XmlTypedReader.readIntOrZero(parser, CONFIG_TAG__IMAGE_PATCH_TYPE)));
            } else if (tagName.equals(CONFIG_TAG__IMAGE_PATCH_TEXTURE_PATH)) {
                String file = XmlTypedReader.readText(parser, CONFIG_TAG__IMAGE_PATCH_TEXTURE_PATH);
                // Only null text is skipped here; empty text still yields a path equal to the
                // content directory.
                if (null != file) {
                    file = getContentDir() + file;
                    imgPatchBuilder.setImagePath(file);
                }

            } else if (tagName.equals(CONFIG_TAG__IMAGE_PATCH_WEATHER_ICON_COLOR)) {
                imgPatchBuilder.setWeatherIconColor(XmlTypedReader.readColor(parser, CONFIG_TAG__IMAGE_PATCH_WEATHER_ICON_COLOR));
            } else if (tagName.equals(CONFIG_TAG__PATCH_BOUND_VARIANTS)) {
                // A null bound leaves the builder's origin and size as they were; otherwise left
                // and top become the origin and the rect's width and height the size.
                Rect bound = parseFirstPatchBound(parser, CONFIG_TAG__PATCH_BOUND_VARIANTS);
                if (bound != null) {
                    imgPatchBuilder.setOrigin(bound.left, bound.top).setWidth(bound.width()).setHeight(bound.height());
                }
            } else if (tagName.equals(CONFIG_TAG__PATCH_USE_RELATIVE_POSITION)) {
                boolean useRelativePosition = XmlTypedReader.readBoolean(parser, CONFIG_TAG__PATCH_USE_RELATIVE_POSITION);
                // The boolean is stored as 1 or 0.
                imgPatchBuilder.setUseRelativePosition(useRelativePosition ? 1 : 0);
            } else if (tagName.equals(CONFIG_TAG__PATCH_RELATIVE_POSITION)) {
                int[] relativePositions = parseSplitStringToArray(parser, CONFIG_TAG__PATCH_RELATIVE_POSITION);
                //防止array越界
                if (relativePositions != null && relativePositions.length >= 4) {
                    Debug.a(TAG, "relativeLeft: " + relativePositions[0] + " ," + relativePositions[1]);
                    imgPatchBuilder.setRelativeLeft(relativePositions[0]);
                    imgPatchBuilder.setRelativeTop(relativePositions[1]);
                    imgPatchBuilder.setWidth(relativePositions[2]);
                    imgPatchBuilder.setHeight(relativePositions[3]);
                }
            } else if (tagName.equals(CONFIG_TAG__PATCH_PHOTO_ANCHOR_INDEX)) {
                // The -1 default means that both a missing value and an explicit -1 set the
                // head-or-footing flag; the value is stored as the anchor index either way.
                int photoAnchorIndex = XmlTypedReader.readInt(parser, CONFIG_TAG__PATCH_PHOTO_ANCHOR_INDEX, -1);
                if (photoAnchorIndex == -1) {
                    //表示锚在头部或结尾
                    imgPatchBuilder.setHeadOrFooting(true);
                }
                imgPatchBuilder.setAnchorIndex(photoAnchorIndex);
            } else if (tagName.equals(CONFIG_TAG__PATCH_ANCHOR_TYPE)) {
                int anchorType = XmlTypedReader.readIntOrZero(parser, CONFIG_TAG__PATCH_ANCHOR_TYPE);
                imgPatchBuilder.setAnchorType(anchorType);
            } else if (tagName.equals(CONFIG_TAG__PATCH_LAYER_POLICY)) {
                int layerPolicy = XmlTypedReader.readIntOrZero(parser, CONFIG_TAG__PATCH_LAYER_POLICY);
                imgPatchBuilder.setLayerPolicy(LayerPolicy.enumOf(layerPolicy));

                Debug.a(TAG, "layerPolicy: " + layerPolicy);
            } else {
                XmlTypedReader.skipToEndTag(parser);
            }

        }
        parser.require(XmlPullParser.END_TAG, null, CONFIG_TAG__IMAGE_PATCH);

        if (null != imgPatchBuilder) {
            return imgPatchBuilder.buildImagePatch();
        }
        return null;
    }

    @Nullable
    private TextPatch parseTextPatch(final XmlPullParser parser) throws XmlPullParserException, IOException {
        if (null == parser) {
            Debug.b(TAG, "failed to parseTextPatch:parser is null!");
            return null;
        }
        // The bound is held until the loop ends because its use depends on values that may come
        // after frameRectArray in the element.
        Rect boundRect = null;
        final TextPatchBuilder textBuilder = new TextPatchBuilder(patchedWorld.getWorldWidth(), patchedWorld.getWorldHeight());
        // Text patches are visible by default.
        textBuilder.setVisible(true);
        //必须在一个tag下才有效
        parser.require(XmlPullParser.START_TAG, null, CONFIG_TAG__TEXT_PATCH);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            if (tagName.equals(CONFIG_TAG__TEXT_PATCH_TYPE)) {
                int textType = XmlTypedReader.readIntOrZero(parser, CONFIG_TAG__TEXT_PATCH_TYPE);
                //翻译相关的类型统一按普通文本处理
                if (textType == TextType.TRANSLATE_ORI.ordinal() ||
                        textType == TextType.TRANSLATED_TEXT.ordinal()) {
                    textType = TextType.COMMON.ordinal();
                }
                // Types are compared by ordinal, so after the mapping above the two translation
                // types yield COMMON.
                textBuilder.setTextType(TextType.enumOf(textType));
            } else if (tagName.equals(CONFIG_TAG__TEXT_PATCH_TEXT)) {
                String text = XmlTypedReader.readText(parser, CONFIG_TAG__TEXT_PATCH_TEXT);
                textBuilder.setText(text);
            } else if (tagName.equals(CONFIG_TAG__TEXT_PATCH_TEXT_FORMAT)) {
                String text = XmlTypedReader.readText(parser, CONFIG_TAG__TEXT_PATCH_TEXT_FORMAT);
                textBuilder.setContent(text);
            } else if (tagName.equals(CONFIG_TAG__TEXT_PATCH_TEXT_LANG)) {
                String text = XmlTypedReader.readText(parser, CONFIG_TAG__TEXT_PATCH_TEXT_LANG);
                textBuilder.setTranslation(text);
            } else if (tagName.equals(CONFIG_TAG__TEXT_PATCH_TEXT_IS_VERTICAL)) {
                textBuilder.setBold(XmlTypedReader.readBoolean(parser, CONFIG_TAG__TEXT_PATCH_TEXT_IS_VERTICAL));
            } else if (tagName.equals(CONFIG_TAG__TEXT_PATCH_TEXT_HORIZONTAL_ALIGN)) {
                int hAlign = XmlTypedReader.readIntOrZero(parser, CONFIG_TAG__TEXT_PATCH_TEXT_HORIZONTAL_ALIGN);
                textBuilder.setHorizontalAlign(HorizontalAlign.enumOf(hAlign));
            } else if (tagName.equals(CONFIG_TAG__TEXT_PATCH_TEXT_VERTICAL_ALIGN)) {
                int vAlign = XmlTypedReader.readIntOrZero(parser, CONFIG_TAG__TEXT_PATCH_TEXT_VERTICAL_ALIGN);
                textBuilder.setVerticalAlign(VerticalAlign.enumOf(vAlign));
            } else if (tagName.equals(CONFIG_TAG__TEXT_PATCH_TEXT_CASE_STRING)) {
                int caseString = XmlTypedReader.readIntOrZero(parser, CONFIG_TAG__TEXT_PATCH_TEXT_CASE_STRING);
                textBuilder.setCaseString(CaseString.enumOf(caseString));
            } else if (tagName.equals(CONFIG_TAG__TEXT_PATCH_TEXT_EDITABLE)) {
                textBuilder.setItalic(XmlTypedReader.readBoolean(parser, CONFIG_TAG__TEXT_PATCH_TEXT_EDITABLE));
            } else if (tagName.equals(CONFIG_TAG__TEXT_PATCH_TEXT_FONT)) {
                String text = XmlTypedReader.readText(parser, CONFIG_TAG__TEXT_PATCH_TEXT_FONT);
                textBuilder.setFontPath(text);
            } else if (tagName.equals(CONFIG_TAG__TEXT_PATCH_TEXT_MAX_FONT_SIZE)) {
                float paddingY = XmlTypedReader.readFloatOrZero(parser, CONFIG_TAG__TEXT_PATCH_TEXT_MAX_FONT_SIZE);
                textBuilder.setPaddingTop(paddingY);
            } else if (tagName.equals(CONFIG_TAG__TEXT_PATCH_TEXT_MIN_FONT_SIZE)) {
                float paddingY = XmlTypedReader.readFloatOrZero(parser, CONFIG_TAG__TEXT_PATCH_TEXT_MIN_FONT_SIZE);
                textBuilder.setPaddingBottom(paddingY);
            } else if (tagName.equals(CONFIG_TAG__TEXT_PATCH_TEXT_COLOR)) {
                textBuilder.setTextColor(XmlTypedReader.readColor(parser, CONFIG_TAG__TEXT_PATCH_TEXT_COLOR));
            } else if (tagName.equals(CONFIG_TAG__TEXT_PATCH_TEXT_WITH_SHADOW)) {
                textBuilder.setShadow(XmlTypedReader.readBoolean(parser, CONFIG_TAG__TEXT_PATCH_TEXT_WITH_SHADOW));
            } else if (tagName.equals(CONFIG_TAG__TEXT_PATCH_TEXT_SHADOW_OFFSET)) {
                // The offset is stored as fractions of the world size, or as null when the text is
                // missing or has fewer than two values.
                PointF point = parsePosition(parser, CONFIG_TAG__TEXT_PATCH_TEXT_SHADOW_OFFSET);
                textBuilder.setShadowOffset(point);
            } else if (tagName.equals(CONFIG_TAG__TEXT_PATCH_TEXT_SHADOW_COLOR)) {
                textBuilder.setShadowRadius(XmlTypedReader.readColor(parser, CONFIG_TAG__TEXT_PATCH_TEXT_SHADOW_COLOR));
            } else if (tagName.equals(CONFIG_TAG__PATCH_BOUND_VARIANTS)) {
                // Only stored here; it is adjusted and applied after the loop.
                boundRect = parseFirstPatchBound(parser, CONFIG_TAG__PATCH_BOUND_VARIANTS);
            } else if (tagName.equals(CONFIG_TAG__PATCH_USE_RELATIVE_POSITION)) {
                boolean useRelativePosition = XmlTypedReader.readBoolean(parser, CONFIG_TAG__PATCH_USE_RELATIVE_POSITION);
                textBuilder.setUseRelativePosition(useRelativePosition ? 1 : 0);
            } else if (tagName.equals(CONFIG_TAG__PATCH_RELATIVE_POSITION)) {
                int[] relativePositions = parseSplitStringToArray(parser, CONFIG_TAG__PATCH_RELATIVE_POSITION);
                //防止array越界
                if (relativePositions != null && relativePositions.length >= 4) {
                    Debug.a(TAG, "relativeLeft: " + relativePositions[0] + " ," + relativePositions[1]);
                    textBuilder.setRelativeLeft(relativePositions[0]);
                    textBuilder.setRelativeTop(relativePositions[1]);
                    textBuilder.setWidth(relativePositions[2]);
                    textBuilder.setHeight(relativePositions[3]);
                }
            } else if (tagName.equals(CONFIG_TAG__PATCH_PHOTO_ANCHOR_INDEX)) {
                // Unlike image patches, -1 here sets no head-or-footing flag; it is stored as the
                // anchor index only.
                int photoAnchorIndex = XmlTypedReader.readInt(parser, CONFIG_TAG__PATCH_PHOTO_ANCHOR_INDEX, -1);
                textBuilder.setAnchorIndex(photoAnchorIndex);
            } else if (tagName.equals(CONFIG_TAG__PATCH_ANCHOR_TYPE)) {
                int anchorType = XmlTypedReader.readIntOrZero(parser, CONFIG_TAG__PATCH_ANCHOR_TYPE);
                textBuilder.setAnchorType(anchorType);
            } else if (tagName.equals(CONFIG_TAG__PATCH_LAYER_POLICY)) {
                int layerPolicy = XmlTypedReader.readIntOrZero(parser, CONFIG_TAG__PATCH_LAYER_POLICY);
                textBuilder.setLayerPolicy(LayerPolicy.enumOf(layerPolicy));

                Debug.a(TAG, "layerPolicy: " + layerPolicy);
            } else {
                XmlTypedReader.skipToEndTag(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, CONFIG_TAG__TEXT_PATCH);

        if (textBuilder.isBold()) {
            textBuilder.setPaddingTop(textBuilder.getPaddingTop());
        }

        // Padding and bound are finalized here, using isBold(), which holds the value read from
        // the isVertical tag.
        if (boundRect != null) {
            if (textBuilder.isBold()) {
                // In this case the padding is 4 on every side and the rect is not changed.
                textBuilder.setPadding(4, 4, 4, 4);
            } else {
                // Example: bound (10,100,110,140) has height 40, so the delta is -20 and inset
                // grows the rect to (10,80,110,160) with top and bottom padding 20; for height 41
                // the integer division also gives -20.
                int vDeltaValue = -boundRect.height() / 2;
                boundRect.inset(0, vDeltaValue);
                textBuilder.setPadding(4, -vDeltaValue, 4, -vDeltaValue);
            }

            // A bound with zero width or height leaves the builder's origin and size untouched; a
            // zero-height bound stays zero height after the inset because its delta is 0.
            if (boundRect.width() != 0 && boundRect.height() != 0) {
                textBuilder.setOrigin(boundRect.left, boundRect.top)
                        .setWidth(boundRect.width())
                        .setHeight(boundRect.height());
            }
        }
        return textBuilder.create();
    }

    @Nullable
    private PosterPhotoPatch parsePhotoPatch(final XmlPullParser parser) throws XmlPullParserException, IOException {
        if (null == parser) {
            Debug.b(TAG, "failed to parsePhotoPatch:parser is null!");
            return null;
        }

        // Sized from the current world; defaults are CENTER_CROP scaling with stretching on, which
        // a contentMode tag can change.
        final PosterPhotoPatchBuilder photoBuilder = new PosterPhotoPatchBuilder(patchedWorld.getWorldWidth(), patchedWorld.getWorldHeight());
        photoBuilder.setScaleType(ImagePatch.ScaleType.CENTER_CROP).setStretch(true);
        //必须在一个tag下才有效
        parser.require(XmlPullParser.START_TAG, null, CONFIG_TAG__PHOTO_PATCH);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            // Only null text is skipped; the path is joined to getContentDir() with no separator
            // added.
            if (tagName.equals(CONFIG_TAG__MASK_PATH)) {
                String file = XmlTypedReader.readText(parser, CONFIG_TAG__MASK_PATH);
                if (null != file) {
                    file = getContentDir() + file;
                    photoBuilder.setMaskPath(file);
                }
            } else if (tagName.equals(CONFIG_TAG__BACKGROUND_IMAGE_PATH)) {
                String file = XmlTypedReader.readText(parser, CONFIG_TAG__BACKGROUND_IMAGE_PATH);
                if (null != file) {
                    file = getContentDir() + file;
                    photoBuilder.setBackgroundImagePath(file);
                }
            } else if (tagName.equals(CONFIG_TAG__FILTER_MATERIAL_ID)) {
                // 0 is taken as no default filter and leaves the builder unchanged.
                long filterMaterialId = XmlTypedReader.readLong(parser, CONFIG_TAG__FILTER_MATERIAL_ID);
                if (filterMaterialId != 0) {
                    photoBuilder.setDefaultFilterMaterialId(filterMaterialId);
                }
            } else if (tagName.equals(CONFIG_TAG__FILTER_PATH)) {
                String file = XmlTypedReader.readText(parser, CONFIG_TAG__FILTER_PATH);
                // Empty or missing text is skipped, unlike the mask and background image paths
                // above.
                if (!TextUtils.isEmpty(file)) {
                    file = getContentDir() + file;
                    photoBuilder.setFilterFilePath(file);
                }
            } else if (tagName.equals(CONFIG_TAG__PATCH_BOUND_VARIANTS)) {
                // Only the first frameRect sets origin and size; later width or height tags in the
                // element can overwrite the size.
                Rect bound = parseFirstPatchBound(parser, CONFIG_TAG__PATCH_BOUND_VARIANTS);
                if (bound != null) {
                    photoBuilder.setOrigin(bound.left, bound.top)
                            .setWidth(bound.width())
                            .setHeight(bound.height());
                }

            } else if (tagName.equals(CONFIG_TAG__PHOTO_CONTENT_MODE)) {
                int contentMode = XmlTypedReader.readIntOrZero(parser, CONFIG_TAG__PHOTO_CONTENT_MODE);
                // Mode 1 gives CENTER_INSIDE, 2 CENTER_CROP, 3 MATCH_WIDTH and 4 SCALE_SQUARE; any
                // other value keeps the current scale type, CENTER_CROP unless an earlier
                // contentMode changed it.
                if (contentMode == 1) {
                    photoBuilder.setScaleType(ImagePatch.ScaleType.CENTER_INSIDE);
                } else if (contentMode == 2) {
                    //裁切
                    photoBuilder.setScaleType(ImagePatch.ScaleType.CENTER_CROP);
                } else if (contentMode == 3) {
                    //宽度适配
                    photoBuilder.setScaleType(ImagePatch.ScaleType.MATCH_WIDTH);
                } else if (contentMode == 4) {
                    photoBuilder.setScaleType(ImagePatch.ScaleType.SCALE_SQUARE);
                }
            } else if (tagName.equals(CONFIG_TAG__PHOTO_INDEX)) {
                // The same value becomes both the layer index and the photo index.
                int photoIndex = XmlTypedReader.readIntOrZero(parser, CONFIG_TAG__PHOTO_INDEX);
                Debug.a(TAG, "photoIndex: " + photoIndex);
                photoBuilder.setLayerIndex(photoIndex);
                photoBuilder.setPhotoIndex(photoIndex);
            } else if (tagName.equals(CONFIG_TAG__PHOTO_MARGINS)) {
                int[] margins = parseSplitStringToArray(parser, CONFIG_TAG__PHOTO_MARGINS);
                //防止array越界
                if (margins != null && margins.length >= 4) {
                    Debug.a(TAG, "margins: " + margins[0] + " ," + margins[1]);
                    photoBuilder.setMargins(margins[0], margins[1], margins[2], margins[3]);
                }
            } else if (tagName.equals(CONFIG_TAG__PHOTO_WIDTH)) {
                // Sets the builder width directly, replacing a width set earlier from
                // frameRectArray; whichever tag comes later wins.
                int width = XmlTypedReader.readIntOrZero(parser, CONFIG_TAG__PHOTO_WIDTH);
                Debug.a(TAG, "width: " + width);
                photoBuilder.setWidth(width);
            } else if (tagName.equals(CONFIG_TAG__PHOTO_HEIGHT)) {
                int height = XmlTypedReader.readIntOrZero(parser, CONFIG_TAG__PHOTO_HEIGHT);
                Debug.a(TAG, "height: " + height);
                photoBuilder.setHeight(height);
            } else if (tagName.equals(CONFIG_TAG__PHOTO_ROTATE)) {
                // Read as an integer and passed unchanged to the builder.
                int rotate = XmlTypedReader.readIntOrZero(parser, CONFIG_TAG__PHOTO_ROTATE);
                Debug.a(TAG, "rotate: " + rotate);
                photoBuilder.setRotate(rotate);
            } else if (tagName.equals(CONFIG_TAG__PHOTO_SCALE_RATIO)) {
                float scaleRatio = XmlTypedReader.readFloatOrZero(parser, CONFIG_TAG__PHOTO_SCALE_RATIO);
                Debug.a(TAG, "widthRatio: " + scaleRatio);
                photoBuilder.setScaleRatio(scaleRatio);
            } else if (tagName.equals(CONFIG_TAG__PHOTO_CENTER_POINT_HORIZONTAL_BIAS)) {
                float centerPointHorizontalBias = XmlTypedReader.readFloatOrZero(parser, CONFIG_TAG__PHOTO_CENTER_POINT_HORIZONTAL_BIAS);
                Debug.a(TAG, "centerPointHorizontalBias: " + centerPointHorizontalBias);
                photoBuilder.setCenterPointHorizontalBias(centerPointHorizontalBias);
            } else if (tagName.equals(CONFIG_TAG__PHOTO_CENTER_POINT_VERTICAL_BIAS)) {
                float centerPointVerticalBias = XmlTypedReader.readFloatOrZero(parser, CONFIG_TAG__PHOTO_CENTER_POINT_VERTICAL_BIAS);
                Debug.a(TAG, "centerPointVerticalBias: " + centerPointVerticalBias);
                photoBuilder.setCenterPointVerticalBias(centerPointVerticalBias);
            } else if (tagName.equals(CONFIG_TAG__PATCH_BORDER_HAS_NEIGHBORS)) {
                int[] neighbors = parseSplitStringToArray(parser, CONFIG_TAG__PATCH_BORDER_HAS_NEIGHBORS);
                if (neighbors != null) {
                    // Each side is true only when its value is exactly 1, so 0, 2 or -1 all mean
                    // no neighbor.
                    boolean leftHasNeighbor = (neighbors[0] == 1);
                    boolean topHasNeighbor = (neighbors[1] == 1);
                    boolean rightHasNeighbor = (neighbors[2] == 1);
                    boolean bottomHasNeighbor = (neighbors[3] == 1);

                    Debug.a(TAG, "borderHasNeighbors: " + leftHasNeighbor + "; " + topHasNeighbor + " ;" + rightHasNeighbor + " ;" + bottomHasNeighbor);
                    photoBuilder.setBorderHasNeighbors(leftHasNeighbor, topHasNeighbor, rightHasNeighbor, bottomHasNeighbor);
                }
            } else {
                XmlTypedReader.skipToEndTag(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, CONFIG_TAG__PHOTO_PATCH);

        //按素材分类调整照片块的交互属性
        long categoryId = getCategoryId();
        if (photoBuilder != null) {
            // Category 3001 photos are selectable and resizable but not rotatable, show an
            // outline, do not snap and are locked.
            if (categoryId == 3001L) {
                photoBuilder.setSelectable(true)
                        .setResizable(true)
                        .setRotatable(false);
                photoBuilder.setOutlineVisible(true);
                photoBuilder.setSnapping(false);
                photoBuilder.setLocked(true);
            } else if (categoryId >= 3011L && categoryId <= 3019L) {
                photoBuilder.setSelectable(true)
                        .setResizable(true)
                        .setRotatable(true);
                photoBuilder.setTouchable(false);
            } else if (categoryId == 3004L) {
                // Category 3004 also sets filter type 1 and shape type 4, and makes the photo
                // movable, locked and not rotatable.
                photoBuilder.setFilterType(1);
                photoBuilder.setShapeType(4);
                photoBuilder.setMovable(true)
                        .setSelectable(true)
                        .setResizable(true)
                        .setRotatable(false);
                photoBuilder.setTouchable(false);
                photoBuilder.setLocked(true);
            } else if (categoryId == 3005L) {
                photoBuilder.setSelectable(true)
                        .setResizable(true)
                        .setRotatable(true);
                photoBuilder.setTouchable(false);
                // For category 3005 the origin is reset to (0,0) while the current builder width
                // and height are kept, so any x and y from frameRectArray are dropped.
                photoBuilder.setOrigin(0, 0)
                        .setWidth(photoBuilder.getWidth())
                        .setHeight(photoBuilder.getHeight());
                photoBuilder.setClipped(true);
                photoBuilder.setPinned(true);
                photoBuilder.setFrameOnly(true);
                // Category 3005 also clips, pins and marks the photo frame-only, with padding 10.
                photoBuilder.setPadding(10);
            } else if (categoryId == 1009L) {
                photoBuilder.setSelectable(true)
                        .setResizable(true)
                        .setRotatable(true);
                photoBuilder.setTouchable(false);
            }
        }

        PosterPhotoPatch photo = null;
        if (photoBuilder != null) {
            photo = photoBuilder.buildPhotoPatch();
        }

        if (null != photo) {
            if (categoryId == 1009L) {
                // For category 1009 the outline is drawn on selection only when a non-empty filter
                // file path was set.
                photo.setDrawOutlineWhenSelected(!TextUtils.isEmpty(photo.getFilterFilePath()));
            }
            // Each built photo gets an ImagePatchDrawable, whatever its category.
            photo.addNonBackgroundPatchDrawable(new ImagePatchDrawable(photo));
            // The selection border indicator is attached only to photos whose boundary is
            // alterable.
            if (photo.isBoundaryAlterable()) {
                photo.setAlterableSidesIndicatorDrawable(new SelectionBorderDrawable());
            }
            // A corner icon using the app's rotate drawable is added only when the photo has an
            // initial content transform.
            if (photo.hasInitialContentTransform()) {
                photo.addNonBackgroundPatchDrawable(new CornerIconDrawable(photo,
                        BaseApplication.getApplication().getResources().
                                getDrawable(AppResources.drawable.free_puzzle_rotate_icon),
                        4));
            }
        }
        return photo;
    }

    /**
     * 解析BoundaryPatch
     *
     * @param parser 解析器
     * @return BoundaryPatch实体
     */
    @Nullable
    private BoundaryPatch parseBoundaryPatch(final XmlPullParser parser) throws XmlPullParserException, IOException {
        if (null == parser) {
            Debug.b(TAG, "failed to parse BoundaryPatch: parser is null!");
            return null;
        }

        // Sized from the current world; boundary patches start movable, rotatable and scalable.
        BoundaryPatch.BoundaryPatchBuilder boundaryBuilder = new BoundaryPatch.BoundaryPatchBuilder(patchedWorld.getWorldWidth(),
                patchedWorld.getWorldHeight());
        boundaryBuilder.setMovable(true)
                .setRotatable(true)
                .setScalable(true);

        parser.require(XmlPullParser.START_TAG, null, CONFIG_TAG__BOUNDARY_PATCH);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            if (tagName.equals(CONFIG_TAG__PATCH_BOUND)) {
                // parsePatchBound does not return null, so missing text sets origin (0,0) and size
                // 0 by 0.
                Rect bound = parsePatchBound(parser, CONFIG_TAG__PATCH_BOUND);
                if (bound != null) {
                    boundaryBuilder.setOrigin(bound.left, bound.top).setWidth(bound.width()).setHeight(bound.height());
                }
            } else if (tagName.equals(CONFIG_TAG__PATCH_INDEX)) {
                int patchIndex = XmlTypedReader.readIntOrZero(parser, CONFIG_TAG__PATCH_INDEX);
                Debug.a(TAG, "patchIndex: " + patchIndex);
                boundaryBuilder.setPatchIndex(patchIndex);
            } else if (tagName.equals(CONFIG_TAG__BOUNDARY_TRANSLATE_DIRECTION)) {
                int translateDirection = XmlTypedReader.readIntOrZero(parser, CONFIG_TAG__BOUNDARY_TRANSLATE_DIRECTION);
                Debug.a(TAG, "translateDirection: " + translateDirection);
                // The translateDirection value is stored as the builder's mode.
                boundaryBuilder.setMode(translateDirection);
            } else if (tagName.equals(CONFIG_TAG__BOUNDARY_PATCHES_DIVIDED_BY)) {
                int[] indexes = parseSplitStringToArray(parser, CONFIG_TAG__BOUNDARY_PATCHES_DIVIDED_BY);
                // Passed as read, which is null when the tag has no text.
                boundaryBuilder.setBoundaryIndexes(indexes);
            } else if (tagName.equals(CONFIG_TAG__BOUNDARY_PATCHES_PAIRED_NEGATIVE)) {
                int[] offsets = parseSplitStringToArray(parser, CONFIG_TAG__BOUNDARY_PATCHES_PAIRED_NEGATIVE);
                // An empty result is ignored; at least one value is needed to replace the offsets.
                if (null != offsets && offsets.length >= 1) {
                    boundaryBuilder.setBoundaryOffsets(offsets);
                }
            } else if (tagName.equals(CONFIG_TAG__BOUNDARY_PATCHES_PAIRED_POSITIVE)) {
                int[] limits = parseSplitStringToArray(parser, CONFIG_TAG__BOUNDARY_PATCHES_PAIRED_POSITIVE);
                if (null != limits && limits.length >= 1) {
                    boundaryBuilder.setBoundaryLimits(limits);
                }
            } else if (tagName.equals(CONFIG_TAG__BOUNDARY_PATCHES_PAIRED)) {
                int[] paired = parseSplitStringToArray(parser, CONFIG_TAG__BOUNDARY_PATCHES_PAIRED);
                // Exactly two values are needed: "3,5" sets offsets to {3} and limits to {5},
                // replacing arrays set by earlier paired tags, so the later tag wins.
                if (null != paired && paired.length == 2) {
                    boundaryBuilder.setBoundaryOffsets(new int[]{paired[0]});
                    boundaryBuilder.setBoundaryLimits(new int[]{paired[1]});
                }
            } else {
                XmlTypedReader.skipToEndTag(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, CONFIG_TAG__BOUNDARY_PATCH);
        BoundaryPatch boundaryPatch = null;
        if (boundaryBuilder != null) {
            boundaryPatch = boundaryBuilder.buildBoundaryPatch();
        }
        return boundaryPatch;
    }

    /**
     * 解析patch的位置大小
     *
     * @param parser 解析器
     * @param string 字段名
     * @return 位置
     */
    private Rect parsePatchBound(XmlPullParser parser, String string) throws IOException, XmlPullParserException {

        // Returns a new Rect and not null; when the parser or the text is null every field stays
        // 0.
        Rect bound = new Rect();

        if (null != parser) {
            String value = XmlTypedReader.readText(parser, string);
            if (null != value) {
                // Example: "{{10.5, 20}, {99.7, 50}}" loses its outer characters, braces and
                // spaces to become "10.5,20,99.7,50", giving left 10, top 20, right
                // (int)(10+99.7)=109 and bottom 70.
                value = value.substring(1, value.length() - 1);
                value = value.replace("{", "");
                value = value.replace("}", "");
                value = value.replace(" ", "");
                String[] itemStr = value.split(",");
                bound.left = (int) (Float.parseFloat(itemStr[0]));
                bound.top = (int) (Float.parseFloat(itemStr[1]));
                //配置中第三、四项为宽和高
                bound.right = (int) (bound.left + Float.parseFloat(itemStr[2]));
                bound.bottom = (int) (bound.top + Float.parseFloat(itemStr[3]));
            }
        }
        return bound;
    }

    /**
     * 解析配置文件中patch的位置
     *
     * @param parser 解析器
     * @param string 字段名
     * @return 相对于画布宽高的位置
     */
    private PointF parsePosition(XmlPullParser parser, String string) throws IOException, XmlPullParserException {
        // Returns null when the parser or the text is null, or when fewer than two values are
        // present.
        PointF point = null;
        if (null != parser) {
            String value = XmlTypedReader.readText(parser, string);
            if (null != value) {
                try {
                    value = value.replace("{", "");
                    value = value.replace("}", "");
                    value = value.replace(" ", "");
                    String[] itemString = value.split(",");
                    if (null != itemString && itemString.length >= 2) {
                        point = new PointF();
                        // Coordinates are divided by the world size: "{30, 40}" on a 300 by 400
                        // world gives (0.1, 0.1); with no world the point stays (0,0).
                        if (null != patchedWorld) {    //获取相对位置
                            point.x = Float.parseFloat(itemString[0]) / patchedWorld.getWorldWidth();
                            point.y = Float.parseFloat(itemString[1]) / patchedWorld.getWorldHeight();
                        }
                    }
                } catch (Exception e) {
                    // A number format error is caught here; a point created before the failure is
                    // still returned, with 0 for any coordinate not yet set.
                    Debug.b(TAG, "Failed to load point");
                }
            }
        }
        return point;
    }

    @Nullable
    private int[] parseSplitStringToArray(XmlPullParser parser, String string) throws IOException, XmlPullParserException {
        if (null != parser) {
            String value = XmlTypedReader.readText(parser, string);
            if (null != value) {
                String[] itemStr = value.split(",");
                int[] itemInt = new int[itemStr.length];
                for (int i = 0; i < itemStr.length; i++) {
                    itemInt[i] = (int) Float.parseFloat(itemStr[i]);
                }
                return itemInt;
            }
        }
        return null;
    }

    /**
     * Unlike the XML path, this path is used as given, not joined to getContentDir(); it sets
     * background type 1 and is ignored when empty or when no world exists.
     */
    public void setBackgroundImagePath(@NonNull String backgroundImagePath) {
        if (!TextUtils.isEmpty(backgroundImagePath) && null != patchedWorld) {
            patchedWorld.getRootPatch().
                    setBackgroundTexturePath(backgroundImagePath)
                    .setBackgroundType(1);
        }
    }
}
