// Stand-in for the closed native secret library (DES and "MtEncode" of identifiers, tokens and
// keys). Nothing is encrypted or decoded here: every call returns its input unchanged.
package com.renvozo.secret;

public class MtSecret {

    public static String DesEnCrypt(String data, String key) {
        return data;
    }

    public static String ToolMtEncode(String data, boolean isPrivate) {
        return data;
    }
}
