/*
 * Reads a property-list style XML file into a list of MakingUpeffect objects that describe makeup
 * effects. Parser parses the stream with a shared DocumentBuilder. When the stream is not plain
 * XML, it falls back to a decrypted copy of the file at inPath, then walks the root's children.
 * parseDict and parseArray turn each dict into an MtDict of KeyValue pairs, whose values are raw
 * text, comma-joined array text or nested dict lists. parseEffect, parseFacePart and
 * parseEffectPart then map known keys onto the model objects. The document, builder, directory
 * prefix and result list are static fields, so each Parser call replaces the previous call's
 * state, and the helpers read that state while a call runs.
 */
package com.renvozo.makeup.plist;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.makeup.core.EffectPart;
import com.renvozo.makeup.core.FacePart;
import com.renvozo.makeup.core.MakeupJNIConfig;
import com.renvozo.makeup.core.MakingUpeffect;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PListParser {
    public static final String TAG_STRING = "string";
    public static final String TAG_ARRAY = "array";
    public static final String TAG_DICT = "dict";
    public static final String TAG_INTEGER = "integer";
    private static final String END_LINE = "\r";
    /**
     * Holds the document Parser walks; detectCrypt or the decryption branch sets it, and the first
     * call starts it as an empty document.
     */
    private static Document xmlDocument = null;
    /**
     * Built on the first Parser call and reused by every later call.
     */
    private static DocumentBuilder xmlBuilder = null;
    /**
     * Result list for the current Parser call; parseArray appends to it directly for a top-level
     * array, so it must exist before the walk starts.
     */
    private static ArrayList<MakingUpeffect> makingUpeffect = null;
    /**
     * Directory prefix ending in a slash, or empty when no directory was given; the path-building
     * code in parseEffect, parseEffectPart and parseFacePart adds it to file names.
     */
    private static String dirHead = null;

    /**
     * Expects the pair's value to be a String; removes newlines and then splits on semicolons, so
     * "a;b\n;c" gives ["a", "b", "c"]. A null pair gives null.
     */
    private static String[] getArrayValues(final KeyValue keyValue) {
        if (keyValue == null) {
            return null;
        }
        return ((String) keyValue.value).replace("\n", "").split(";");
    }

    /**
     * Strips semicolons and braces before splitting on commas, so "{1, 2};" gives ["1", " 2"];
     * parseIntArray and parseFloatArray remove the leftover spaces. Null text gives null.
     */
    private final static String[] getKeyValues(final String values) {
        String[] valuesArray = null;
        if (values != null) {
            valuesArray = values.replace(";", "").replace("{", "").replace("}", "").split(",");
        }
        return valuesArray;
    }

    /**
     * Splits a pair's value into tokens the same way as the String overload. A StringBuilder value
     * comes from appendKeyValues and ends with a comma that is removed first. An empty builder
     * gives null, and so does a List value from a nested array or dict.
     */
    private final static String[] getKeyValues(final KeyValue keyValue) {
        String[] valuesArray = null;
        if (keyValue != null) {
            if (keyValue.value instanceof StringBuilder) {
                final StringBuilder values = (StringBuilder) keyValue.value;
                int len = values.length();
                if (len > 0) {
                    // Deleting the trailing comma changes the stored builder itself, so a later
                    // call on the same pair sees it already trimmed. Example: items "3" and "4"
                    // build "3,4,", which becomes "3,4" and splits into ["3", "4"].
                    int index = values.lastIndexOf(",");
                    if (index > 0 && index == (len - 1)) {
                        values.deleteCharAt(index);
                    }
                    valuesArray = values.toString().replace(";", "").replace("{", "").replace("}", "").split(",");
                }
            } else if (keyValue.value instanceof String) {
                final String values = (String) keyValue.value;
                if (values != null) {
                    valuesArray = values.replace(";", "").replace("{", "").replace("}", "").split(",");
                }
            }
        }
        return valuesArray;
    }

    /**
     * Joins the stream's lines with their line breaks dropped, decoding with the platform default
     * charset. The stream is not closed here, so the caller still has to close it.
     */
    public static String inputStream2String(InputStream is) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        StringBuffer buffer = new StringBuffer();
        String line = "";
        while ((line = in.readLine()) != null) {
            buffer.append(line);
        }
        return buffer.toString();
    }

    /**
     * Turns off one parser feature by its URI; if the parser does not support it, the exception is
     * printed and setup continues without that setting.
     */
    private static void disableFeature(final DocumentBuilderFactory factory, final String feature) {
        try {
            factory.setFeature(feature, false);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
    }

    /**
     * True for null or zero-length text.
     */
    private static boolean isTextEmpty(final String text) {
        return (text == null || text.length() == 0 || text.equals(""));
    }

    /**
     * Collects the MtDicts inside an array element; nested dicts are parsed, and nested arrays are
     * flattened into the same list, so [[d1], d2] gives [d1, d2]. If keyValue is given and a plain
     * element such as a string or integer appears, the text of every element child goes to
     * keyValue's pending pair. The pair is then submitted and the loop stops, so such an array
     * yields joined text rather than dicts. With subing false, each dict also becomes an effect in
     * makingUpeffect.
     */
    private final static List<MtDict> parseArray(final Node rootNode, MtDict keyValue, final boolean subing) {
        final List<MtDict> dictArray = new ArrayList<MtDict>();
        if (rootNode == null) {
            return dictArray;
        }
        // A node that is not an element yields an empty list.
        final int type = rootNode.getNodeType();
        if (type == Node.ELEMENT_NODE) {
            final NodeList nodes = rootNode.getChildNodes();

            final int len = nodes.getLength();
            for (int i = 0; i < len; i++) {
                final Node node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    final String name = node.getNodeName();
                    if (name.equals(TAG_DICT)) {
                        dictArray.add(parseDict(node));
                    } else if (name.equals(TAG_ARRAY)) {
                        // Passes null for keyValue, so plain items inside a nested array are not
                        // recorded, and true for subing, so only a top-level call turns dicts into
                        // effects.
                        final List<MtDict> ptArray = parseArray(node, null, true);
                        for (MtDict dict : ptArray) {
                            dictArray.add(dict);
                        }
                    } else if (keyValue != null && len > 0) {
                        // Restarts from the first child so the joined text keeps every item in
                        // document order, including items before the one that led into this
                        // branch.
                        for (int j = 0; j < len; j++) {
                            final Node arrayPart = nodes.item(j);
                            if (arrayPart.getNodeType() == Node.ELEMENT_NODE) {
                                keyValue.appendKeyValues(arrayPart.getTextContent());
                            }
                        }
                        // Submitting clears the pending pair, so the setKeyValue call that
                        // parseDict makes with the returned list then adds nothing.
                        keyValue.submitKeyValues();
                        // The inner loop has already consumed every child.
                        break;
                    }
                }
            }
        }
        // Only Parser passes false, and it creates makingUpeffect before walking.
        if (!subing) {
            for (MtDict dict : dictArray) {
                makingUpeffect.add(parseEffect(dict));
            }
        }

        return dictArray;
    }

    // Returns true when the stream cannot be parsed as plain XML (treated as encrypted);
    // the stream is only closed in that case, a parsed stream is left to the caller.
    private static boolean detectCrypt(InputStream input) {
        boolean parsed = false;
        try {
            // A successful parse leaves the document in the shared field, and Parser walks it
            // without parsing again.
            xmlDocument = xmlBuilder.parse(input);
            parsed = true;
            return false;
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (!parsed) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Returns the effects found in the stream, or null when the stream is null or decryption
     * yields empty text. inPath is used only for decryption and logging, and a non-empty dir
     * becomes the prefix for file names in the effects. A stream that fails to parse as XML has
     * already been closed by detectCrypt, so the decrypted text is parsed from memory instead.
     */
    public static ArrayList<MakingUpeffect> Parser(InputStream inputStream, String inPath, String dir) throws ParserConfigurationException {
        // Later calls skip this block because both fields are set on the first call.
        if (xmlDocument == null || xmlBuilder == null) {
            final DocumentBuilderFactory xmlFactory = DocumentBuilderFactory.newInstance();
            // Asks the parser not to load external general or parameter entities or an external
            // DTD named in the file, where it supports those features.
            disableFeature(xmlFactory, "http://xml.org/sax/features/external-general-entities");
            disableFeature(xmlFactory, "http://xml.org/sax/features/external-parameter-entities");
            disableFeature(xmlFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
            xmlBuilder = xmlFactory.newDocumentBuilder();
            xmlFactory.setIgnoringComments(true);
            xmlFactory.setIgnoringElementContentWhitespace(true);
            xmlFactory.setValidating(false);
            xmlDocument = xmlBuilder.newDocument();
        }
        InputStream input = inputStream;
        // detectCrypt has either parsed the stream into xmlDocument or closed it; the decrypted
        // copy is read only in the second case.
        if (input != null && detectCrypt(input)) {
            try {
                final String xmlData = MakeupJNIConfig.instance().decryptFile(inPath);
                if (xmlData != null && xmlData.length() > 0) {
                    // The decrypted text becomes UTF-8 bytes for the parser, and input is replaced
                    // so the finally block below closes this in-memory stream.
                    input = new ByteArrayInputStream(xmlData.getBytes("UTF-8"));
                    xmlDocument = xmlBuilder.parse(input);
                } else {
                    // Empty decryption output makes the call return null below.
                    input = null;
                }
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Example: dir "/data/m" gives "/data/m/", and a null or empty dir gives an empty prefix.
        dirHead = "";
        if (!isTextEmpty(dir)) {
            dirHead = dir + "/";
        }

        // Checked after dirHead is set, so even a call that returns null replaces the previous
        // prefix.
        if (input == null) {
            return null;
        }
        // A new list for each call, so the list returned by an earlier call is not changed.
        makingUpeffect = new ArrayList<MakingUpeffect>();
        try {
            // Merges adjacent text nodes, so getTextContent reads each value as one piece.
            xmlDocument.normalize();
            final Element rootElement = xmlDocument.getDocumentElement();
            final NodeList nodes = rootElement.getChildNodes();
            if (nodes != null) {
                final int len = nodes.getLength();
                for (int i = 0; i < len; i++) {
                    final Node node = nodes.item(i);
                    final String name = node.getNodeName();
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        // A root child may be an array of dicts, for which parseArray adds each
                        // effect itself, or a single dict that becomes one effect; other elements
                        // are skipped.
                        if (name.equals(TAG_ARRAY)) {
                            parseArray(node, null, false);
                        } else if (name.equals(TAG_DICT)) {
                            MtDict dict = parseDict(node);
                            if (dict != null) {
                                MakingUpeffect upeffect = parseEffect(dict);
                                makingUpeffect.add(upeffect);
                            }
                        }
                    }
                }
            }
        } finally {
            // The stream is closed whether or not the walk throws, and an exception from the walk
            // still propagates after closing.
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // An empty result is logged as a failure but still returned as an empty list, not null.
        if (makingUpeffect == null || makingUpeffect.size() <= 0) {
            Debug.e("plist_parser", "failed parse from " + inPath);
        } else {
            Debug.d("plist_parser", "Parse from " + inPath + " result effect length =" + makingUpeffect.size());
        }
        return makingUpeffect;
    }

    /**
     * Turns a dict element into an MtDict by pairing each key element with the element that
     * follows it. An array value becomes a list of dicts or, for plain items, joined text, and a
     * nested dict becomes a one-item list. Any other element stores its raw text. Example:
     * <key>ID</key><integer>7</integer> adds the pair ID = "7". A dict with no child nodes at all
     * gives null.
     */
    private final static MtDict parseDict(final Node rootNode) {
        final NodeList nodes = rootNode.getChildNodes();
        final int len = nodes.getLength();
        if (len == 0) {
            return null;
        }
        MtDict dict = null;
        if (len > 0) {
            dict = new MtDict();
            for (int i = 0; i < len; i++) {
                final Node node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    final String name = node.getNodeName();
                    // Read for every element, but used only for keys and plain values.
                    final String value = node.getTextContent();
                    if (name.equals(TAG_ARRAY)) {
                        // For an array of plain items, parseArray has already stored the value;
                        // for dicts, this stores the returned list.
                        dict.setKeyValue(parseArray(node, dict, true));
                    } else if (name.equals(MtDict.TAG_KEY)) {
                        dict.newKeyValue(value);
                    } else if (name.equals(TAG_DICT)) {
                        // An empty nested dict gives null and is dropped, which leaves its key
                        // without a value.
                        final MtDict childDict = parseDict(node);
                        if (childDict != null) {
                            List<MtDict> dictArray = new ArrayList<MtDict>();
                            dictArray.add(childDict);
                            dict.setKeyValue(dictArray);
                        }
                    } else {
                        // Elements such as string or integer keep their raw text, and numbers are
                        // parsed later from that text.
                        dict.setKeyValue(value);
                    }
                }
            }
        }
        return dict;
    }

    /**
     * Reads a pair's value as integers; a List value gives null.
     */
    private final static int[] parseIntArray(final KeyValue keyValue) {
        return parseIntArray(getKeyValues(keyValue));
    }

    /**
     * Removes spaces from each token, drops empty tokens and parses the rest as floats truncated
     * toward zero, so ["12.7", " -3.9", ""] gives [12, -3]. A token that fails to parse leaves 0
     * in its slot, which keeps positions aligned. Returns null when the input is null or no token
     * remains.
     */
    private final static int[] parseIntArray(final String[] values) {
        int[] result = null;
        if (values != null) {
            final ArrayList<String> list = new ArrayList<String>();
            for (String value : values) {
                value = value.replace(" ", "");
                if (value.length() != 0 && !value.equals("")) {
                    list.add(value);
                }
            }
            if (list.size() > 0) {
                result = new int[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    try {
                        // Parsing as a float first lets integer fields accept decimal text.
                        result[i] = (int) Float.parseFloat(list.get(i));
                    } catch (Exception e) {

                    }
                }
            }
        }
        return result;
    }

    /**
     * Reads a pair's value as floats; a List value gives null.
     */
    private final static float[] parseFloatArray(final KeyValue keyValue) {
        return parseFloatArray(getKeyValues(keyValue));
    }

    /**
     * Cleans tokens the same way as parseIntArray but keeps the fraction, so ["0.5", " 2"] gives
     * [0.5, 2.0]; a token that fails to parse stays 0.
     */
    private final static float[] parseFloatArray(final String[] values) {
        float[] result = null;
        if (values != null) {
            final ArrayList<String> list = new ArrayList<String>();
            for (String value : values) {
                value = value.replace(" ", "");
                if (value.length() != 0 && !value.equals("")) {
                    list.add(value);
                }
            }
            if (list.size() > 0) {
                result = new float[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    try {
                        result[i] = Float.parseFloat(list.get(i));
                    } catch (Exception e) {

                    }
                }
            }
        }
        return result;
    }

    /**
     * Builds one effect from a dict's pairs, matching keys by exact, case-sensitive name and
     * ignoring unknown keys. Pairs apply in document order, so a repeated key keeps its last
     * value. Numeric keys use the first value, or the first two for ranges. FacePart and
     * EffectPart expect List values from nested arrays or dicts.
     */
    private final static MakingUpeffect parseEffect(final MtDict dict) {
        final List<KeyValue> keyValues = dict.getKeyValues();
        if (keyValues != null) {
            String[] valuesArray = null;
            final MakingUpeffect upeffect = new MakingUpeffect();
            for (KeyValue keyValue : keyValues) {
                // The first ID value also becomes the weight.
                if (keyValue.key.equals("ID")) {
                    int[] intArray = parseIntArray(keyValue);
                    if (intArray != null && intArray.length > 0) {
                        upeffect.setID(intArray[0]);
                        upeffect.setWeight(intArray[0]);
                    }
                    intArray = null;
                } else if (keyValue.key.equals("Name")) {
                    valuesArray = getKeyValues(keyValue);
                    if (valuesArray != null && valuesArray.length > 0) {
                        upeffect.setName(valuesArray[0]);
                    }
                    valuesArray = null;
                } else if (keyValue.key.equals("GlobalLut")) {
                    valuesArray = getKeyValues(keyValue);
                    if (valuesArray != null && valuesArray.length > 0) {
                        String file = valuesArray[0];
                        // A file name gets the directory prefix only when a directory was given
                        // and it exists on disk; otherwise the bare name is kept. Example: an
                        // existing dir "/data/m" and the value "lut.png" give "/data/m/lut.png".
                        if (!isTextEmpty(dirHead) && new File(dirHead).exists()) {
                            file = dirHead + valuesArray[0];
                        }
                        upeffect.setGlobalLut(file);
                        upeffect.setHaveGlobalLut(true);
                    }
                    valuesArray = null;
                } else if (keyValue.key.equals("FrontLut")) {
                    valuesArray = getKeyValues(keyValue);
                    if (valuesArray != null && valuesArray.length > 0) {
                        String file = valuesArray[0];
                        if (!isTextEmpty(dirHead) && new File(dirHead).exists()) {
                            file = dirHead + valuesArray[0];
                        }
                        upeffect.setFrontLut(file);
                        upeffect.setHaveFrontLut(true);
                    }
                    valuesArray = null;
                } else if (keyValue.key.equals("DefauleAlphaRange")) {
                    int[] intArray = parseIntArray(keyValue);
                    if (intArray != null && intArray.length > 1) {
                        upeffect.setMinDefauleAlpha(intArray[0]);
                        upeffect.setMaxDefauleAlpha(intArray[1]);
                    }
                    intArray = null;
                } else if (keyValue.key.equals("EyeBowAlphaRange")) {
                    int[] intArray = parseIntArray(keyValue);
                    if (intArray != null && intArray.length > 1) {
                        upeffect.setMinEyeBowAlpha(intArray[0]);
                        upeffect.setMaxEyeBowAlpha(intArray[1]);
                    }
                    intArray = null;
                } else if (keyValue.key.equals("EyeAlphaRange")) {
                    int[] intArray = parseIntArray(keyValue);
                    if (intArray != null && intArray.length > 1) {
                        upeffect.setMinEyeAlpha(intArray[0]);
                        upeffect.setMaxEyeAlpha(intArray[1]);
                    }
                    intArray = null;
                } else if (keyValue.key.equals("MouthAlphaRange")) {
                    int[] intArray = parseIntArray(keyValue);
                    if (intArray != null && intArray.length > 1) {
                        upeffect.setMinMouthAlpha(intArray[0]);
                        upeffect.setMaxMouthAlpha(intArray[1]);
                    }
                    intArray = null;
                } else if (keyValue.key.equals("BeautiAlphaRange")) {
                    int[] intArray = parseIntArray(keyValue);
                    if (intArray != null && intArray.length > 1) {
                        upeffect.setMinBeautiAlpha(intArray[0]);
                        upeffect.setMaxBeautiAlpha(intArray[1]);
                    }
                    intArray = null;
                } else if (keyValue.key.equals("EyeHoleAlphaRange")) {
                    int[] intArray = parseIntArray(keyValue);
                    if (intArray != null && intArray.length > 1) {
                        upeffect.setMinEyeHoleAlpha(intArray[0]);
                        upeffect.setMaxEyeHoleAlpha(intArray[1]);
                    }
                    intArray = null;
                } else if (keyValue.key.equals("BlusherAlphaRange")) {
                    int[] intArray = parseIntArray(keyValue);
                    if (intArray != null && intArray.length > 1) {
                        upeffect.setMinBlusherAlpha(intArray[0]);
                        upeffect.setMaxBlusherAlpha(intArray[1]);
                    }
                    intArray = null;
                } else if (keyValue.key.equals("GlobalLutAlphaRange")) {
                    int[] intArray = parseIntArray(keyValue);
                    if (intArray != null && intArray.length > 1) {
                        upeffect.setMinGlobalLutAlpha(intArray[0]);
                        upeffect.setMaxGlobalLutAlpha(intArray[1]);
                    }
                    intArray = null;
                } else if (keyValue.key.equals("EyeBowPoints")) {
                    // Stores the whole point list, not just the first value.
                    int[] intArray = parseIntArray(keyValue);
                    if (intArray != null && intArray.length > 0) {
                        upeffect.setEyeBowPoints(intArray);
                        upeffect.setHaveEyeBowPoint(true);
                    }
                    intArray = null;
                } else if (keyValue.key.equals("FacePart")) {
                    final ArrayList<FacePart> parts = parseFacePartArray(keyValue);
                    if (parts != null) {
                        upeffect.setFacePart(parts);
                    }
                } else if (keyValue.key.equals("EffectPart")) {
                    final ArrayList<EffectPart> parts = parseEffectPartArray(keyValue);
                    if (parts != null) {
                        upeffect.setEffectPart(parts);
                    }
                }

            }
            // Runs once after every pair has been applied, regardless of the order of keys in the
            // file.
            upeffect.setFacePartAlpha();
            return upeffect;
        }
        return null;
    }

    /**
     * Maps an effect-part dict onto an EffectPart, skipping unknown keys. A null dict gives null,
     * which the caller still adds to its list.
     */
    private final static EffectPart parseEffectPart(final MtDict dict) {
        if (dict == null) {
            return null;
        }
        EffectPart part = new EffectPart();
        String[] value = null;
        for (KeyValue keyValue : dict.keyValues) {
            if (keyValue.key.equals("EffectType")) {
                int[] intArrayValue = parseIntArray(keyValue);
                if (intArrayValue != null && intArrayValue.length > 0) {
                    part.setEffectType(intArrayValue[0]);
                }
                intArrayValue = null;
            } else if (keyValue.key.equals("OpenFocusBlur")) {
                int[] intArrayValue = parseIntArray(keyValue);
                if (intArrayValue != null && intArrayValue.length > 0) {
                    part.setmOpenFocusBlur(intArrayValue[0]);
                }
                intArrayValue = null;
            } else if (keyValue.key.equals("NeedFocusFaceMask")) {
                int[] intArrayValue = parseIntArray(keyValue);
                if (intArrayValue != null && intArrayValue.length > 0) {
                    part.setmNeedFocusFaceMask(intArrayValue[0]);
                }
                intArrayValue = null;
            } else if (keyValue.key.equals("FocusNumber")) {
                // Keeps the fraction, unlike the integer keys above.
                float[] floatArrayValue = parseFloatArray(keyValue);
                if (floatArrayValue != null && floatArrayValue.length > 0) {
                    part.setmFocusNumber(floatArrayValue[0]);
                }
                floatArrayValue = null;
            } else if (keyValue.key.equals("FocusBlurStyle")) {
                // Uses the same directory-prefix rule as the lookup-table paths in parseEffect.
                value = getKeyValues(keyValue);
                if (value != null && value.length > 0) {
                    String file = value[0];
                    if (!isTextEmpty(dirHead) && new File(dirHead).exists()) {
                        file = dirHead + value[0];
                    }
                    part.setFocusStyle(file);
                    file = null;
                }
                value = null;
            }
        }
        return part;
    }

    /**
     * Expects the pair's value to be the List<MtDict> built from a nested array or dict. Each dict
     * becomes one EffectPart in order, a null dict gives a null entry, and a null value gives an
     * empty list.
     */
    private final static ArrayList<EffectPart> parseEffectPartArray(final KeyValue keyValue) {
        if (keyValue == null) {
            return null;
        }
        final List<MtDict> dictArray = (List) keyValue.value;
        final ArrayList<EffectPart> partsArray = new ArrayList<EffectPart>();
        if (dictArray != null) {
            for (MtDict dict : dictArray) {
                final EffectPart part = parseEffectPart(dict);
                partsArray.add(part);
            }
        }
        return partsArray;
    }

    /**
     * Maps a face-part dict onto a FacePart; file paths get the directory prefix under the same
     * rule as in parseEffect.
     */
    private final static FacePart parseFacePart(final MtDict dict) {
        if (dict == null) {
            return null;
        }
        FacePart part = new FacePart();
        String file = null;
        int[] intValue = null;
        for (KeyValue keyValue : dict.keyValues) {
            if (keyValue.key.equals("MaskPath")) {
                final String[] value = getKeyValues(keyValue);
                if (value != null && value.length > 0) {
                    file = value[0];
                    if (!isTextEmpty(dirHead) && new File(dirHead).exists()) {
                        file = dirHead + value[0];
                    }
                    part.setMaskPath(file);
                    part.setHaveMask(true);
                    file = null;
                }
            } else if (keyValue.key.equals("VscoPath")) {
                final String[] value = getKeyValues(keyValue);
                if (value != null && value.length > 0) {
                    file = value[0];
                    if (!isTextEmpty(dirHead) && new File(dirHead).exists()) {
                        file = dirHead + value[0];
                    }
                    part.setVscoPath(file);
                    part.setHaveVsco(true);
                    file = null;
                }
            } else if (keyValue.key.equals("ORGBA")) {
                intValue = parseIntArray(keyValue);
                // Needs at least five values, in the order O, R, G, B, A; with four or fewer
                // values the colour is left unset.
                if (intValue != null && intValue.length > 4) {
                    part.setORGBA_O(intValue[0]);
                    part.setORGBA_R(intValue[1]);
                    part.setORGBA_G(intValue[2]);
                    part.setORGBA_B(intValue[3]);
                    part.setORGBA_A(intValue[4]);
                }
                intValue = null;
            } else if (keyValue.key.equals("Rectangle")) {
                intValue = parseIntArray(keyValue);
                // Needs at least four values, in the order left, top, width, height. Example:
                // "{10, 20, 100, 50}".
                if (intValue != null && intValue.length > 3) {
                    part.setRectangle_left(intValue[0]);
                    part.setRectangle_top(intValue[1]);
                    part.setRectangle_width(intValue[2]);
                    part.setRectangle_height(intValue[3]);
                }
                intValue = null;
            } else if (keyValue.key.equals("FilterType")) {
                intValue = parseIntArray(keyValue);
                if (intValue != null && intValue.length > 0) {
                    part.setFilterType(intValue[0]);
                }
                intValue = null;
            } else if (keyValue.key.equals("MUType")) {
                intValue = parseIntArray(keyValue);
                if (intValue != null && intValue.length > 0) {
                    part.setMUType(intValue[0]);
                }
                intValue = null;
            } else if (keyValue.key.equals("Parameter")) {
                intValue = parseIntArray(keyValue);
                if (intValue != null && intValue.length > 0) {
                    part.setParameter(intValue[0]);
                }
                intValue = null;
            } else if (keyValue.key.equals("FaceMeshParameter")) {
                // Stores every float, not just the first.
                float[] floatArrayValue = parseFloatArray(keyValue);
                if (floatArrayValue != null && floatArrayValue.length > 0) {
                    part.setmFaceMeshParameter(floatArrayValue);
                }
                floatArrayValue = null;
            } else if (keyValue.key.equals("MakeUpSequence")) {
                intValue = parseIntArray(keyValue);
                if (intValue != null && intValue.length > 0) {
                    part.setMakeupSequence(intValue[0]);
                }
                intValue = null;
            }
        }

        return part;
    }

    /**
     * Same contract as parseEffectPartArray, producing FacePart objects.
     */
    private final static ArrayList<FacePart> parseFacePartArray(final KeyValue keyValue) {
        if (keyValue == null) {
            return null;
        }
        final List<MtDict> dictArray = (List) keyValue.value;
        final ArrayList<FacePart> partsArray = new ArrayList<FacePart>();
        if (dictArray != null) {
            for (MtDict dict : dictArray) {
                final FacePart part = parseFacePart(dict);
                partsArray.add(part);
            }
        }
        return partsArray;
    }

    /**
     * Parsed form of one dict, holding an ordered list of pairs. newKeyValue opens a pending pair,
     * and setKeyValue, appendKeyValues or submitKeyValues completes it.
     */
    public final static class MtDict {
        public static final String TAG_KEY = "key";
        public static final String TAG_ARRAY = "array";
        /**
         * Pairs in the order their values were completed.
         */
        public final List<KeyValue> keyValues = new ArrayList<KeyValue>();
        public final List<MtDict> children = new ArrayList<MtDict>();

        /**
         * Pair whose key has been read but whose value may not be complete yet.
         */
        private KeyValue mKeyValue = null;

        /**
         * Replaces any pending pair, so a key that is followed directly by another key is dropped.
         */
        public void newKeyValue(String key) {
            mKeyValue = new KeyValue();
            mKeyValue.key = key;
        }

        public List<KeyValue> getKeyValues() {
            return keyValues;
        }

        /**
         * Stores the text and appends the pair, but leaves it pending until the next key.
         */
        public void setKeyValue(String value) {
            if (mKeyValue != null) {
                mKeyValue.value = value;
                keyValues.add(mKeyValue);
            }
        }

        /**
         * Adds the pending pair only if appendKeyValues gave it a value, then clears it so later
         * setKeyValue calls do nothing until the next key.
         */
        public void submitKeyValues() {
            if (mKeyValue != null && mKeyValue.value != null) {
                keyValues.add(mKeyValue);
                mKeyValue = null;
            }
        }

        public void setKeyValue(List<MtDict> value) {
            if (mKeyValue != null) {
                mKeyValue.value = value;
                keyValues.add(mKeyValue);
            }
        }

        /**
         * Builds the value as comma-terminated text in a StringBuilder, so items "1" and "2" give
         * "1,2,"; null text is skipped. Any existing value must already be a StringBuilder.
         */
        public void appendKeyValues(String value) {
            if (mKeyValue != null) {
                if (value != null) {
                    if (mKeyValue.value != null) {
                        ((StringBuilder) mKeyValue.value).append(value + ",");
                    } else {
                        StringBuilder builder = new StringBuilder(value + ",");
                        mKeyValue.value = builder;
                    }
                }
            }
        }
    }

    /**
     * One dict entry whose value is a String for a plain element, a StringBuilder for an array of
     * plain items, or a List<MtDict> for a nested array or dict.
     */
    public final static class KeyValue {
        public String key;
        public Object value;
    }
}
