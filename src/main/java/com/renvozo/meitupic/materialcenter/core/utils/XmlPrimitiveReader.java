/*
 * Reads single-value XML elements from an XmlPullParser and converts their text to int, float,
 * colour or boolean. Every reader goes through readText, which expects the parser on the element's
 * start tag and leaves it on the matching end tag, so calls can be chained over sibling elements.
 * Text that fails to convert is logged and replaced by a fallback, while malformed structure still
 * throws. skipToEndTag passes over an element whose children are not needed.
 */
package com.renvozo.meitupic.materialcenter.core.utils;

import android.graphics.Color;

import com.renvozo.library.util.Debug.Debug;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlPrimitiveReader {
    private static final String TAG = XmlPrimitiveReader.class.getSimpleName();


    /**
     * Counts nesting depth from the current start tag; for <a><b/></a> the depth goes 1, 2, 1, 0
     * and the parser stops on </a>. Throws IllegalStateException when the parser is not on a start
     * tag.
     */
    public static void skipToEndTag(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * An element with no text, such as <k></k>, yields null; nextTag after the text skips only
     * whitespace and throws on other content. A null parser returns null without reading.
     */
    public static String readText(XmlPullParser parser, String key) throws IOException, XmlPullParserException {
        String result = null;
        if (parser != null) {
            parser.require(XmlPullParser.START_TAG, null, key);
            if (parser.next() == XmlPullParser.TEXT) {
                result = parser.getText();
                parser.nextTag();
            }
            parser.require(XmlPullParser.END_TAG, null, key);
        }
        return result;
    }

    public static int readInt(XmlPullParser parser, String key)
            throws IOException, XmlPullParserException {
        // Zero is returned for a null parser, an empty element, or text Integer.parseInt rejects,
        // such as "1.5".
        int res = 0;
        if (parser != null) {
            String value = readText(parser, key);
            if (value != null) {
                try {
                    res = Integer.parseInt(value);
                } catch (Exception e) {
                    Debug.error(TAG, "Failed to read int val!!!");

                }
            }
        }
        return res;
    }

    public static float readFloat(XmlPullParser parser, String key)
            throws IOException, XmlPullParserException {
        float res = 0.0f;
        if (parser != null) {
            String value = readText(parser, key);
            if (value != null) {
                try {
                    res = Float.parseFloat(value);
                } catch (Exception e) {
                    Debug.error(TAG, "Failed to read int val!!!");
                }
            }
        }
        return res;
    }

    public static int readColor(XmlPullParser parser, String key, int defaultVal)
            throws IOException, XmlPullParserException {
        int res = defaultVal;
        if (parser != null) {
            String value = readText(parser, key);
            if (value != null) {
                try {
                    // "#RRGGBBAA" 转为 "#AARRGGBB"
                    String tvColor = value.length() > 8 ?
                            "#" + value.substring(7, 9) + value.substring(1, 7)
                            : value;
                    // Example: "#FF000080" has nine characters and becomes "#80FF0000". Strings of
                    // eight or fewer characters pass through unchanged, and any shorter than seven
                    // fall back to defaultVal because the substrings in this log line throw inside
                    // the try.
                    Debug.debug("readColor tvColor = " + tvColor + " text = " + value + " " + value.substring(0, 5) + " " + value.substring(6, 7));
                    res = Color.parseColor(tvColor);
                } catch (Exception e) {
                    Debug.error(TAG, "Failed to read Color val!!!");
                    res = defaultVal;
                }
            }
        }
        return res;
    }

    public static int readColorDefault(XmlPullParser parser, String key)
            throws IOException, XmlPullParserException {
        return readColor(parser, key, Color.WHITE);
    }


    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case; other text, an empty
     * element or a null parser gives false.
     */
    public static boolean readBoolean(XmlPullParser parser, String key)
            throws IOException, XmlPullParserException {
        boolean res = false;
        if (parser != null) {
            String value = XmlPrimitiveReader.readText(parser, key);
            if (value != null) {
                try {
                    res = Boolean.parseBoolean(value);
                } catch (Exception e) {
                    Debug.error(TAG, "Failed to read boolean val!!!");
                }
            }
        }
        return res;
    }
}
