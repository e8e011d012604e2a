/*
 * Builds a frame world from a color frame's XML config stream and stores it in patchedWorld, which
 * PatchedWorldEntity declares. The parser walks the children of the root frame element in document
 * order, feeding width and height into a SimpleFrameBuilder. When it reaches height, it creates
 * the world and points its image patch at the content directory's material file. Later elements
 * (filter id, filter path, rotation flag) modify that world. Because of this, the order of
 * elements in the file matters.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import android.text.TextUtils;
import android.util.Xml;

import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.ImagePatch;
import com.renvozo.meitupic.materialcenter.core.frame.simple_frame.SimpleFrameWorld;
import com.renvozo.meitupic.materialcenter.core.utils.XmlTypedReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ColorFrameEntity extends PatchedWorldEntity {

    private static final String TAG = ColorFrameEntity.class.getSimpleName();

    /**
     * Name of the XML config that getConfigFileName reports for this entity. Its root element must
     * be CONFIG_TAG__ROOT.
     */
    public static final String CONFIG_FILE_NAME = "ColorFrameInfo.xml";

    private static final String CONFIG_TAG__ROOT = "frame";

    private static final String CONFIG_TAG__WIDTH = "width";
    private static final String CONFIG_TAG__HEIGHT = "height";

    private static final String CONFIG_TAG__FILTER_MATERIAL_ID = "filterMaterialId";

    private static final String CONFIG_TAG__FILTER_PATH = "filterPath";

    private static final String CONFIG_TAG__SUPPORT_ROTATE = "supportRotate";

    private static final String MATERIAL_FILE_NAME = "material";

    /**
     * Values of the supportRotate element. Only ROTATE_IF_NEED turns rotation on, so
     * DO_NOT_ROTATE, 0 or a missing value all leave it off.
     */
    public static final int ROTATE_IF_NEED = 1;
    public static final int DO_NOT_ROTATE = 2;

    @Override
    protected String getConfigFileName() {
        return CONFIG_FILE_NAME;
    }

    @Override
    public boolean isFullyInitialized() {
        // True once the height element has been parsed, since that branch is the only place
        // patchedWorld is assigned here. A null stream leaves it false.
        return patchedWorld != null;
    }

    @Override
    protected void parsePatchedWorld(InputStream configPlist) throws IOException, XmlPullParserException {
        if (configPlist != null) {
            try {
                XmlPullParser parser = Xml.newPullParser();

                // The whole stream is read up front, and lines are joined without their line
                // breaks, so text split across lines runs together before parsing.
                BufferedReader br = new BufferedReader(new InputStreamReader(configPlist));
                String line;
                StringBuilder total = new StringBuilder();

                while ((line = br.readLine()) != null) {
                    total.append(line);
                }
                StringReader stream = new StringReader(total.toString());
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

                parser.setInput(stream);
                parser.nextTag();
                // Throws XmlPullParserException if the first element is not frame. The finally
                // block still closes the stream.
                parser.require(XmlPullParser.START_TAG, null, CONFIG_TAG__ROOT);

                SimpleFrameWorld.SimpleFrameBuilder builder = new SimpleFrameWorld.SimpleFrameBuilder();

                // Stops at the first END_TAG that next() returns, so each branch must consume its
                // element through its own end tag; otherwise the loop ends early.
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }

                    String name = parser.getName();
                    // Width only takes effect if it comes before height, because builder.create()
                    // runs in the height branch.
                    if (name.equals(CONFIG_TAG__WIDTH)) {
                        builder.setWidth(XmlTypedReader.readIntOrZero(parser, CONFIG_TAG__WIDTH));
                    } else if (name.equals(CONFIG_TAG__HEIGHT)) {
                        builder.setHeight(XmlTypedReader.readIntOrZero(parser, CONFIG_TAG__HEIGHT));

                        // The world is created here, so filterMaterialId, filterPath and
                        // supportRotate must come after height in the file; before it,
                        // patchedWorld is still null.
                        patchedWorld = builder.create();
                        ImagePatch imagePatch = ((SimpleFrameWorld) patchedWorld).getImagePatch();
                        imagePatch.setMultiplyImagePath(getContentDir() + MATERIAL_FILE_NAME);

                    } else if (name.equals(CONFIG_TAG__FILTER_MATERIAL_ID)) {
                        long filterId = XmlTypedReader.readLong(parser, CONFIG_TAG__FILTER_MATERIAL_ID);
                        if (filterId != 0) { // 0 means no filter
                            ((SimpleFrameWorld) patchedWorld).setFrameId(filterId);
                        }
                    } else if (name.equals(CONFIG_TAG__FILTER_PATH)) {
                        String filterPath = XmlTypedReader.readText(parser, CONFIG_TAG__FILTER_PATH);
                        if (!TextUtils.isEmpty(filterPath)) {
                            ((SimpleFrameWorld) patchedWorld).setName(getContentDir() + filterPath);
                        }
                    } else if (name.equals(CONFIG_TAG__SUPPORT_ROTATE)) {
                        ImagePatch imagePatch = ((SimpleFrameWorld) patchedWorld).getImagePatch();
                        imagePatch.setRotateMultiplyImageIfNeed(
                                XmlTypedReader.readIntOrZero(parser, CONFIG_TAG__SUPPORT_ROTATE) == ROTATE_IF_NEED);
                    } else {
                        // Any other element goes to skipToEndTag, which must leave the parser on
                        // that element's end tag for the loop to continue.
                        XmlTypedReader.skipToEndTag(parser);
                    }
                }
            } finally {
                configPlist.close();
            }
        }
    }
}
