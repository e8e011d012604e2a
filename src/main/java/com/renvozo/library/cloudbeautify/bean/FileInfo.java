/*
 * Holds the string fields of one uploaded-file description taken from a JSON object;
 * ResponseCache's sender reads its type and reserved3 value after an upload.
 */
package com.renvozo.library.cloudbeautify.bean;

import org.json.JSONObject;

public class FileInfo {

    private String data;
    private String etag;
    private String fsize;
    private String mimeType;
    private String secret;
    private String reserved2;
    private String reserved1;
    private String storage;
    private String type;
    private String reserved3;

    /**
     * Returns null for a null object. Every missing key becomes an empty string through optString,
     * so getType does not return null for a parsed instance.
     */
    public static FileInfo parse(final JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        final FileInfo fileInfo = new FileInfo();
        fileInfo.data = jsonObject.optString("data");
        fileInfo.etag = jsonObject.optString("etag");
        fileInfo.fsize = jsonObject.optString("fsize");
        fileInfo.mimeType = jsonObject.optString("mimeType");
        fileInfo.secret = jsonObject.optString("secret");
        fileInfo.reserved2 = jsonObject.optString("");
        fileInfo.reserved1 = jsonObject.optString("");
        fileInfo.storage = jsonObject.optString("storage");
        fileInfo.type = jsonObject.optString("type");
        fileInfo.reserved3 = jsonObject.optString("");
        return fileInfo;
    }

    public String getType() {
        return type;
    }

    public String getReserved3() {
        return reserved3;
    }

    @Override
    public String toString() {
        return "";
    }
}
