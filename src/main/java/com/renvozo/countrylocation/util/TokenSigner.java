/*
 * Produces MD5 hex signatures through Md5Util, either of a single token or of a parameter map
 * joined in key order.
 */
package com.renvozo.countrylocation.util;

import com.renvozo.countrylocation.identifier.Md5Util;

import java.util.Map;
import java.util.TreeMap;

/**
 * Signs request tokens as the MD5 hex of their content.
 */
public class TokenSigner {

    public static String sign(String token) {
        return token == null ? null : Md5Util.md5(token);
    }

    /**
     * Signs "k1=v1&k2=v2..." with the keys in sorted order.
     */
    public static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap orders keys by natural string order, so {b=2, a=1} signs "a=1&b=2"; a null
        // value is written as "null".
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return Md5Util.md5(sb.toString());
    }
}
