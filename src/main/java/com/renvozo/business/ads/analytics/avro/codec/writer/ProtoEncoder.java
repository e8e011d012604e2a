/*
 * Static helpers that write numbers into a caller-supplied byte array at a start offset and return
 * how many bytes they used. Floating-point values are written as their raw IEEE 754 bits in
 * little-endian order. Integers are zigzag-encoded and then written as base-128 varints, seven
 * bits per byte, with the high bit marking that more bytes follow. The caller must leave room for
 * up to 8, 4, 5 or 10 bytes respectively; StreamProtoWriter's 12-byte scratch array covers the
 * float and varint cases.
 */
package com.renvozo.business.ads.analytics.avro.codec.writer;

/**
 * Proto encoder
 *         数据编码类，数值类型根据协议进行编码
 */
public class ProtoEncoder {
    /**
     * Encode {@code double}
     */
    public static int encodeDouble(double value, byte[] buffer, int start) {
        // Example: 1.0 has bits 0x3FF0000000000000, written as 00 00 00 00 00 00 F0 3F; the
        // statement order does not matter because each one targets a fixed index.
        long bits = Double.doubleToRawLongBits(value);
        int lowbits = (int) bits;
        int highbits = (int) (bits >>> 32);
        buffer[0 + start] = (byte) (lowbits & 0xFF);
        buffer[4 + start] = (byte) (highbits & 0xFF);
        buffer[5 + start] = (byte) ((highbits >>> 8) & 0xFF);
        buffer[1 + start] = (byte) ((lowbits >>> 8) & 0xFF);
        buffer[2 + start] = (byte) ((lowbits >>> 16) & 0xFF);
        buffer[6 + start] = (byte) ((highbits >>> 16) & 0xFF);
        buffer[7 + start] = (byte) ((highbits >>> 24) & 0xFF);
        buffer[3 + start] = (byte) ((lowbits >>> 24) & 0xFF);

        return 8;
    }

    /**
     * Encode {@code float}
     */
    public static int encodeFloat(float value, byte[] buffer, int start) {
        // Example: 1.0f has bits 0x3F800000, written as 00 00 80 3F.
        int intBits = Float.floatToRawIntBits(value);
        buffer[0 + start] = (byte) (intBits & 0xFF);
        buffer[1 + start] = (byte) ((intBits >>> 8) & 0xFF);
        buffer[2 + start] = (byte) ((intBits >>> 16) & 0xFF);
        buffer[3 + start] = (byte) ((intBits >>> 24) & 0xFF);

        return 4;
    }

    /**
     * Encode {@code int32}
     */
    public static int encodeInt32(int value, byte[] buffer, int start) {
        // Zigzag-encode, then write as a varint
        int i = (value << 1) ^ (value >> 31);
        // Zigzag maps -1 to 1, 1 to 2 and -2 to 3, so small negatives stay short. Example: 300
        // becomes 600, written as 0xD8 then 0x04, and the method returns 2.
        int index = start;
        if ((i & ~0x7F) != 0) {
            buffer[index++] = (byte) ((i | 0x80) & 0xFF);
            i >>>= 7;
            // After the first unsigned shift i is non-negative, so comparing with 127 tests
            // whether another continuation byte is needed; the nesting allows at most five bytes.
            if (i > 127) {
                buffer[index++] = (byte) ((i | 0x80) & 0xFF);
                i >>>= 7;
                if (i > 127) {
                    buffer[index++] = (byte) ((i | 0x80) & 0xFF);
                    i >>>= 7;
                    if (i > 127) {
                        buffer[index++] = (byte) ((i | 0x80) & 0xFF);
                        i >>>= 7;
                    }
                }
            }
            buffer[index] = (byte) i;
            return index + 1 - start;
        }
        buffer[index] = (byte) i;
        return index + 1 - start;
    }

    /**
     * Encode {@code int64}
     */
    public static int encodeInt64(long value, byte[] buffer, int start) {
        // Zigzag-encode, then write as a varint
        long i = (value << 1) ^ (value >> 63);
        int index = start;
        // Same scheme as encodeInt32, but with up to nine continuation bytes and a final byte, ten
        // in total, enough for all 64 bits.
        if ((i & ~0x7F) != 0) {
            buffer[index++] = (byte) (((i | 0x80) & 0xFF));
            i >>>= 7;
            if (i > 127) {
                buffer[index++] = (byte) (((i | 0x80) & 0xFF));
                i >>>= 7;
                if (i > 127) {
                    buffer[index++] = (byte) (((i | 0x80) & 0xFF));
                    i >>>= 7;
                    if (i > 127) {
                        buffer[index++] = (byte) (((i | 0x80) & 0xFF));
                        i >>>= 7;
                        if (i > 127) {
                            buffer[index++] = (byte) (((i | 0x80) & 0xFF));
                            i >>>= 7;
                            if (i > 127) {
                                buffer[index++] = (byte) (((i | 0x80) & 0xFF));
                                i >>>= 7;
                                if (i > 127) {
                                    buffer[index++] = (byte) (((i | 0x80) & 0xFF));
                                    i >>>= 7;
                                    if (i > 127) {
                                        buffer[index++] = (byte) (((i | 0x80) & 0xFF));
                                        i >>>= 7;
                                        if (i > 127) {
                                            buffer[index++] = (byte) (((i | 0x80) & 0xFF));
                                            i >>>= 7;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            buffer[index] = (byte) i;
            return index + 1 - start;
        }
        buffer[index] = (byte) i;
        return index + 1 - start;
    }
}
