/*
 * Builds the request signature and URL query strings for the search client. Parameters arrive in a
 * SortedMap and are joined in key order as key=value pairs with URL-encoded values. sign runs the
 * same joiner restricted to SIGNED_KEYS, wraps the result in the secret and hashes it to 32
 * lowercase hex digits of MD5.
 */
package com.renvozo.library.maps.search.poi;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

final class RequestSigner
{

    // Only these parameters take part in the signature.
    private static final Set<String> SIGNED_KEYS;

    private static void appendParam(StringBuilder builder, String key, String value)
    {
        if (builder.length() != 0)
        {
            builder.append('&');
        }
        builder.append(key);
        builder.append('=');
        builder.append(urlEncode(value));
    }

    /**
     * BigInteger drops leading zero digits, so the loop left-pads with '0' up to 32 characters.
     * For instance, a digest starting with byte 0x0a yields 31 hex digits before padding. Bytes
     * come from the platform default charset, and any exception returns null.
     */
    static String md5(String input)
    {
        String hash;
        try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input.getBytes());
            hash = (new BigInteger(1, digest.digest())).toString(16);
            for (; hash.length() < 32; hash = (new StringBuilder()).append('0').append(hash).toString()) { }
        }
        catch (Exception e)
        {
            return null;
        }
        return hash;
    }

    // The signature is the MD5 of the secret, the signed parameters and the secret again.
    public static String sign(String secret, SortedMap<String, String> params)
    {
        // For example, secret s with appkey=k, lat=1.0 and radius=1000 hashes
        // "sappkey=k&lat=1.0&radius=1000s".
        return md5((new StringBuilder()).append(secret).append(toQueryString(params, true)).append(secret).toString());
    }

    static String toQueryString(SortedMap<String, String> params, boolean signedOnly)
    {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet())
        {
            // With signedOnly false every entry is written. With true, keys outside SIGNED_KEYS,
            // such as token, are skipped.
            if (!signedOnly || SIGNED_KEYS.contains(entry.getKey()))
            {
                appendParam(query, entry.getKey(), entry.getValue());
            }
        }
        return query.toString();
    }

    /**
     * URLEncoder encodes spaces as '+'. A failure yields an empty value rather than an exception.
     */
    private static String urlEncode(String value)
    {
        try
        {
            value = URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return "";
        }
        return value;
    }

    static 
    {
        SIGNED_KEYS = new HashSet<>();
        SIGNED_KEYS.add("provider");
        SIGNED_KEYS.add("lng");
        SIGNED_KEYS.add("lat");
        SIGNED_KEYS.add("page");
        SIGNED_KEYS.add("pageSize");
        SIGNED_KEYS.add("radius");
        SIGNED_KEYS.add("language");
        SIGNED_KEYS.add("appkey");
        SIGNED_KEYS.add("pagetoken");
        SIGNED_KEYS.add("keyword");
        SIGNED_KEYS.add("with_address");
    }
}
