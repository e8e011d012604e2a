/*
 * Holds a string as UTF-8 bytes, ready for a byte-oriented writer, and reads a null input as the
 * empty string.
 */
package com.renvozo.business.ads.analytics.avro.codec.data;

import java.nio.charset.Charset;

/**
 * 以 UTF-8 字节保存的字符串，供 writer 按字节写出。null 视为空串。
 */
public class AvroString {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final byte[] bytes;

    /**
     * The string is encoded once, here. For example, "é" becomes 2 bytes.
     */
    public AvroString(String value) {
        this.bytes = value == null ? new byte[0] : value.getBytes(UTF_8);
    }

    /**
     * Hands back the internal array itself, so any change a caller makes to it changes this value
     * too.
     */
    public byte[] getBytes() {
        return bytes;
    }

    /**
     * Counts bytes, not characters: "é" gives 2.
     */
    public int getLength() {
        return bytes.length;
    }

    @Override
    public String toString() {
        return new String(bytes, UTF_8);
    }
}
