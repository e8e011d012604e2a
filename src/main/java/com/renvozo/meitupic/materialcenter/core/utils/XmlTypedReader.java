/*
 * Reads single-value XML elements from an XmlPullParser as int, long, float, colour or boolean,
 * moving the parser through readText from each element's start tag to its matching end tag.
 * Integer reads are derived from the float reader, and the OrZero helpers fix the fallback at
 * zero. Conversion failures are logged and give the fallback, while structural XML errors are
 * thrown to the caller.
 */
package com.renvozo.meitupic.materialcenter.core.utils;

import android.graphics.Color;

import com.renvozo.library.util.Debug.Debug;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlTypedReader {
    private static final String TAG = XmlTypedReader.class.getSimpleName();


    /**
     * Must start on START_TAG and ends on that element's own END_TAG, with all nested children
     * consumed by depth counting.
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
     * Returns null for an element without text or for a null parser; on return the parser sits on
     * the end tag named key.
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

    /**
     * Parses as float and truncates toward zero, so "3.9" gives 3, "-2.5" gives -2 and "1e3" gives
     * 1000. The default also passes through float, which holds integers exactly only up to
     * 16777216, so 16777217 comes back as 16777216.
     */
    public static int readInt(XmlPullParser parser, String key, int defaultValue)
            throws IOException, XmlPullParserException {
        return ((int) readFloat(parser,key,(float)defaultValue));
    }

    /**
     * Zero on a null parser, an empty element or text that Long.parseLong rejects.
     */
    public static long readLong(XmlPullParser parser, String key)
            throws IOException, XmlPullParserException {
        long res = 0;
        if (parser != null) {
            String value = readText(parser, key);
            if (value != null) {
                try {
                    res = Long.parseLong(value);
                } catch (Exception e) {
                    Debug.error(TAG, "Failed to read int val!!!");

                }
            }
        }
        return res;
    }

    public static float readFloat(XmlPullParser parser, String key, float defaultValue)
            throws IOException, XmlPullParserException {
        float res = defaultValue;
        if (parser != null) {
            String value = readText(parser, key);
            if (value != null) {
                try {
                    res = Float.parseFloat(value);
                } catch (Exception e) {
                    Debug.error(TAG, "Failed to read float val!!!");
                }
            }
        }
        return res;
    }

    /**
     * Example: "#00FF00CC" becomes "#CC00FF00". Text that cannot be parsed, or is shorter than
     * seven characters so that the logging substrings throw, yields Color.WHITE.
     */
    public static int readColor(XmlPullParser parser, String key)
            throws IOException, XmlPullParserException {
        int res = Color.WHITE;
        if (parser != null) {
            String value = readText(parser, key);
            if (value != null) {
                try {
                    // "#RRGGBBAA" 转为 "#AARRGGBB"
                    String tvColor = value.length() > 8 ?
                            "#" + value.substring(7, 9) + value.substring(1, 7)
                            : value;
                    Debug.debug("readColor tvColor = " + tvColor + " text = " + value + " " + value.substring(0, 5) + " " + value.substring(6, 7));
                    res = Color.parseColor(tvColor);
                } catch (Exception e) {
                    Debug.error(TAG, "Failed to read Color val!!!");
                    res = Color.WHITE;
                }
            }
        }
        return res;
    }


    /**
     * True only for "true" in any letter case; everything else gives false.
     */
    public static boolean readBoolean(XmlPullParser parser, String key)
            throws IOException, XmlPullParserException {
        boolean res = false;
        if (parser != null) {
            String value = XmlTypedReader.readText(parser, key);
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


    /**
     * Fixes the fallback at zero for a null parser, an empty element or unparseable text.
     */
    public static int readIntOrZero(XmlPullParser parser, String key)
            throws IOException, XmlPullParserException {
        return readInt(parser, key,0);
    }

    public static float readFloatOrZero(XmlPullParser parser, String key)
            throws IOException, XmlPullParserException {
        return readFloat(parser, key,0f);
    }

}
