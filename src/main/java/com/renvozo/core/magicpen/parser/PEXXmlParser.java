/*
 * Turns a pen effect description into a PEXEntity in one pass over the XML. Each start tag either
 * names the material or mask file, sets the pen type, or adds its numeric attributes to a float
 * list in document order. The entity then hands the numbers out as a float array, together with
 * the two file names and the type.
 */
package com.renvozo.core.magicpen.parser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a pen effect file: XML whose "texture" and "mask" elements name the material and mask
 * images, whose "type" element gives the pen type, and whose other elements carry the effect
 * parameters as number attributes, read in file order.
 */
public class PEXXmlParser {

    /** The content of one pen effect file. */
    public static class PEXEntity {
        /**
         * Numbers in the order they are met; GetFloatBuffer unboxes them into a new array on every
         * call.
         */
        private final List<Float> values = new ArrayList<>();
        private String materialFileName;
        private String maskFileName;
        /**
         * Stays -1 when the file has no type element.
         */
        private int type = -1;

        public float[] GetFloatBuffer() {
            float[] buffer = new float[values.size()];
            for (int i = 0; i < buffer.length; i++) {
                buffer[i] = values.get(i);
            }
            return buffer;
        }

        public String GetMaterialFileName() {
            return materialFileName;
        }

        public String GetMaskFileName() {
            return maskFileName;
        }

        public int GetType() {
            return type;
        }
    }

    /** Reads the stream to its end and closes it. */
    public PEXEntity parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the pull parser detect the encoding from the document itself.
            parser.setInput(in, null);
            PEXEntity entity = new PEXEntity();
            // Only start tags matter; text, end tags and the document start are skipped.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("texture".equals(name)) {
                    // A later texture or mask element replaces an earlier name, and a missing name
                    // attribute gives null.
                    entity.materialFileName = parser.getAttributeValue(null, "name");
                } else if ("mask".equals(name)) {
                    entity.maskFileName = parser.getAttributeValue(null, "name");
                } else if ("type".equals(name)) {
                    // A missing or non-integer value throws NumberFormatException out of parse,
                    // after the stream has been closed.
                    entity.type = Integer.parseInt(parser.getAttributeValue(null, "value"));
                } else {
                    // Every attribute is tried and each one that parses is kept, so an element
                    // with min="0" max="1" id="a" adds 0 and 1.
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        try {
                            entity.values.add(Float.parseFloat(parser.getAttributeValue(i)));
                        } catch (NumberFormatException e) {
                            // a name, not a parameter
                        }
                    }
                }
            }
            return entity;
        } finally {
            // Runs both on success and when parsing throws.
            in.close();
        }
    }
}
