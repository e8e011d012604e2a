/*
 * Reads a property-list XML file from the file system or the app's assets and turns it into nested
 * MteDict objects. The public parse opens a stream, and openPlist first tries it as plain XML. If
 * that fails, openPlist decrypts the same path through CryptUtil and parses the resulting text.
 * Either way the DOM lands in the static xmlDocument, which the private parse then walks,
 * recursing through parseDict and parseArray, while parseCustomValue maps leaf elements to String,
 * Integer, Boolean or Date. The builder and the document are static, so every instance and call
 * shares them, and each parse overwrites the previous document.
 */
package com.renvozo.core.parse;

import android.content.res.AssetManager;

import com.renvozo.core.types.NDebug;
import com.renvozo.core.util.CryptUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MtePlistParser {

    // common
    public final static String TAG_ARRAY = "array";
    public final static String TAG_DICT = "dict";
    public final static String TAG_DATA = "data";
    public final static String TAG_DATE = "date";
    public final static String TAG_INTEGER = "integer";
    public final static String TAG_REAL = "real";
    public final static String TAG_STRING = "string";
    public final static String TAG_KEY = "key";
    /**
     * Not a plist tag: the prefix of the synthetic keys item0, item1, ... under which array
     * elements are stored, which MteDict.objectForIndex rebuilds from an index.
     */
    public final static String TAG_ITEM = "item";
    // bool
    public final static String TAG_TRUE = "true";
    public final static String TAG_FALSE = "false";

    private static final String END_LINE = "\r";

    /**
     * Created on the first openPlist call and reused by all later parses.
     */
    private static DocumentBuilder xmlBuilder = null;
    /**
     * Set by detectCrypt or by the decrypted parse in openPlist and read by the private parse, so
     * openPlist must fill it in the same call before the tree walk starts.
     */
    private static Document xmlDocument = null;

    // 返回 true 表示无法直接解析，需要解密后再解析；解析成功时流保持打开
    private static boolean detectCrypt(InputStream inputStream) {
        boolean isDeCrypt = true;
        if (inputStream != null) {

            try {
                xmlDocument = xmlBuilder.parse(inputStream);
                isDeCrypt = false;
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Only a failed parse closes the stream here; after a success the private parse
                // closes it once the walk is done.
                if (isDeCrypt) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return isDeCrypt;
    }

    private static boolean isTextEmpty(String text) {
        if (text == null || text.length() <= 0 || text.equals(" ")) {
            return true;
        }
        return false;
    }

    private static InputStream openPlist(InputStream inputStream, String path, AssetManager assetsManager, boolean bFromAsset) throws ParserConfigurationException {
        if (xmlBuilder == null) {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            xmlBuilder = builderFactory.newDocumentBuilder();
            builderFactory.setIgnoringComments(true); // 忽略注释
            builderFactory.setIgnoringElementContentWhitespace(true); // 移除所有可忽略的元素内容
            builderFactory.setValidating(false); // 不进行 DTD 校验
        }


        // A null stream also counts as needing decryption, so a file or asset that could not be
        // opened is still attempted through CryptUtil. The decryptors are given the path, not the
        // stream, which detectCrypt has already closed on this branch.
        if (detectCrypt(inputStream)) {
            String plistStr = null;
            if (bFromAsset) {
                try {
                    plistStr = CryptUtil.deCryptFile2StringFromAssets(path, false, assetsManager);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                try {
                    plistStr = CryptUtil.deCryptFile2String(path, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            try {
                // A null or empty decrypted string keeps the old stream reference, which is null
                // when nothing could be opened and then leads to the null return below.
                if (null != plistStr && plistStr.length() > 0)
                    inputStream = new ByteArrayInputStream(plistStr.getBytes("UTF-8"));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            if (inputStream == null)
                return inputStream;

            try {
                xmlDocument = xmlBuilder.parse(inputStream);
            } catch (SAXException e) {
                e.printStackTrace();
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

        }

        // A non-null return means xmlDocument holds this call's document, and the caller must
        // close the returned stream.
        return inputStream;
    }

    private MteDict parse(InputStream inputStream, String path, AssetManager assetsManager, boolean bFromAsset) throws ParserConfigurationException {
        InputStream is = openPlist(inputStream, path, assetsManager, bFromAsset);
        if (is == null) return null;

        if (xmlDocument == null) {
            return null;
        }

        MteDict airArrayDictRoot = null;

        try {
            // Merges adjacent text nodes and drops empty ones before the walk.
            xmlDocument.normalize();

            Element documentElement = xmlDocument.getDocumentElement();
            NodeList docElementNodeList = documentElement.getChildNodes();

            if (docElementNodeList != null) {
                int length = docElementNodeList.getLength();
                int index = 0;
                int itemIndex = 0;

                // Walks the children of the document element, the <plist> root in a normal file;
                // text and other non-element nodes fall into the empty branch and are skipped.
                while (index < length) {
                    Node n = docElementNodeList.item(index);
                    String nodeName = n.getNodeName();
                    if (n.getNodeType() != Node.ELEMENT_NODE) {

                    } else {
                        Object obj = null;

                        if (nodeName.equals(TAG_ARRAY)) {
                            // 顶层为数组时直接作为结果
                            obj = parseArray(n);

                            // A top-level array becomes the root as it is, replacing any wrapper
                            // built so far.
                            airArrayDictRoot = (MteDict) obj;
                        } else if (nodeName.equals(TAG_DICT)) {
                            // 顶层 dict 依次放入数组
                            obj = parseDict(n);

                            if (null == airArrayDictRoot) {
                                airArrayDictRoot = new MteDict();
                                airArrayDictRoot.key = TAG_ARRAY;
                                airArrayDictRoot.keyValue = new HashMap<String, Object>();
                            }

                            // Top-level dicts are collected into a synthetic array. For example,
                            // <plist><dict>…</dict></plist> yields a root tagged "array" whose
                            // objectForIndex(0), stored under item0, is that dict.
                            String keyName = TAG_ITEM + itemIndex;
                            ((HashMap<String, Object>) airArrayDictRoot.keyValue).put(keyName, obj);
                            itemIndex++;
                        }
                    }

                    index++;
                }
            }
        } finally {
            // Closes the stream returned by openPlist whether or not the walk threw.
            if (is != null) {
                try {
                    is.close();
                    is = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return airArrayDictRoot;
    }

    private final static Object parseArray(Node node) {
        // A null or non-element node yields an empty array wrapper rather than null.
        HashMap<String, Object> intArrayDictRoot = new HashMap<String, Object>();

        if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
            NodeList childNodeList = node.getChildNodes();

            int index = 0;
            int itemIndex = 0;
            int length = childNodeList.getLength();

            // itemIndex counts only element children, so whitespace text between elements leaves
            // no gaps. For example, <array><string>a</string><integer>1</integer></array> stores
            // "a" under item0 and 1 under item1.
            while (index < length) {
                Node n = childNodeList.item(index);
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    String nodeName = n.getNodeName();
                    String textContent = n.getTextContent();

                    if (nodeName.equals(TAG_DICT)) {
                        intArrayDictRoot.put(TAG_ITEM + itemIndex, parseDict(n));
                        ++itemIndex;
                    } else if (nodeName.equals(TAG_ARRAY)) {
                        intArrayDictRoot.put(TAG_ITEM + itemIndex, parseArray(n));
                        ++itemIndex;
                    } else {
                        // Leaves that parseCustomValue rejects, such as <data>, still take an
                        // index and are stored as null, so size() counts them.
                        intArrayDictRoot.put(TAG_ITEM + itemIndex, parseCustomValue(nodeName, textContent));
                        ++itemIndex;
                    }

                }

                index++;
            }
        }

        MteDict dict = new MteDict(TAG_ARRAY, intArrayDictRoot);

        return dict;
    }

    private static Object parseCustomValue(String nodeName, String textContent) {
        try {
            Object obj = null;
            // Matching is case sensitive, so tag names must be lowercase as in the plist format.
            if (isTextEmpty(nodeName)) {
                return null;
            }
            if (nodeName.equals(TAG_STRING)) {
                obj = textContent;
            } else if (nodeName.equals(TAG_INTEGER)) {
                // Integer.decode accepts a sign and hex or octal prefixes, so "0x1F" gives 31 and
                // "010" gives 8. Out-of-range or non-numeric text throws and reaches the catch,
                // which returns null.
                obj = Integer.decode(textContent);
            } else if (nodeName.equals(TAG_TRUE)) {
                obj = new Boolean(true);
            } else if (nodeName.equals(TAG_FALSE)) {
                obj = new Boolean(false);
            } else if (nodeName.equals(TAG_DATA)) {
                return null;
            } else if (nodeName.equals(TAG_DATE)) {
                obj = strToDate(textContent);
            } else if (nodeName.equals(TAG_REAL)) {
                // Reals stay as their text; MteDict's float getters parse the string on read.
                obj = textContent;
            } else {
                return null;
            }

            return obj;
        } catch (Exception e) {
        }

        return null;
    }

    private final static Object parseDict(Node node) {

        NodeList childNodeList = node.getChildNodes();

        int index = 0;
        int length = childNodeList.getLength();
        String keyName = null;

        HashMap<String, Object> intDictRoot = new HashMap<String, Object>();

        // A key element only records the name under which the next value element is stored. A
        // value before any key lands under the null key, a key followed by another key is lost,
        // and a repeated key keeps its last value.
        if (length > 0) {
            while (index < length) {
                Node n = childNodeList.item(index);

                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    String nodeName = n.getNodeName();
                    String textContent = n.getTextContent();

                    if (nodeName.equals(TAG_ARRAY)) {
                        MteDict d = (MteDict) parseArray(n);
                        intDictRoot.put(keyName, d);
                    } else if (nodeName.equals(TAG_KEY)) {
                        keyName = textContent;
                    } else if (nodeName.equals(TAG_DICT)) {
                        MteDict d = (MteDict) parseDict(n);
                        intDictRoot.put(keyName, d);
                    } else {
                        Object d = parseCustomValue(nodeName, textContent);
                        intDictRoot.put(keyName, d);
                    }
                }

                index++;
            }
        }

        MteDict dict = new MteDict(TAG_DICT, intDictRoot);

        return dict;

    }

    /**
     * Turns an ISO form such as "2020-01-02T03:04:05Z" into "2020-01-02 03:04:05" and parses it in
     * UTC. A parse failure returns null, and a null input throws.
     */
    private static Date strToDate(String dateStr) {
        if (null != dateStr) {
            dateStr = dateStr.replace("T", " ");
            dateStr = dateStr.replace("Z", "");
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date = null;
        try {
            // Only ParseException is caught here. DateFormat.parse(String) stops where the pattern
            // ends, so a fractional part such as ".123" is ignored rather than rejected.
            date = format.parse(dateStr);
        } catch (ParseException e) {
        }

        return date;
    }

    public MteDict parse(String path, AssetManager assetsManager) {
        InputStream is = null;
        boolean bFromAsset = false;

        // The file system is tried first, and assets only when no file exists at the path. An open
        // failure on either side leaves is null, which openPlist treats as a request to decrypt by
        // path.
        File plist = new File(path);
        if (plist.exists()) {
            try {
                bFromAsset = false;
                is = new FileInputStream(path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // With no file on disk and no AssetManager there is nothing to read, so the call logs
            // and returns null.
            if (assetsManager == null) {
                NDebug.e("ERROR: parse plist file: " + path + " failed; file is not" +
                        "exist or assetsManager is null.");
                return null;
            }
            bFromAsset = true;
            try {
                is = assetsManager.open(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        MteDict intParsedResult = null;
        try {
            intParsedResult = parse(is, path, assetsManager, bFromAsset);
        } catch (ParserConfigurationException e1) {
            // A builder configuration failure ends as a null result, the same as a missing or
            // unparsable plist.
            e1.printStackTrace();
        }

        return intParsedResult;
    }

}
