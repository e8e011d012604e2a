/*
 * OutputStream-backed writer that turns numbers into bytes using ProtoEncoder's formats. Small
 * varints are written byte by byte straight to the stream. Larger varints and floats are built in
 * a per-instance scratch array first, so one writer must not be used by two threads at once.
 * AvroWriterFactory retargets an instance through setStream instead of creating a new one.
 */
package com.renvozo.business.ads.analytics.avro.codec.writer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stream proto writer
 *         基于流的ProtoWriter实现
 * @see AbstractProtoWriter
 */
public class StreamProtoWriter extends AbstractProtoWriter {
    private final byte[] scratch = new byte[12];
    private OutputStream stream;

    StreamProtoWriter(OutputStream stream) {
        setStream(stream);
    }

    StreamProtoWriter setStream(OutputStream stream) {
        if (stream == null) {
            // Rejecting null here means later writes never meet a null stream; returning this lets
            // the factory chain the call.
            throw new NullPointerException("OutputStream cannot be null!");
        }
        this.stream = stream;
        return this;
    }

    @Override
    public void writeDouble(double value) throws IOException {
        byte[] buffer = new byte[8];
        int length = ProtoEncoder.encodeDouble(value, buffer, 0);
        stream.write(buffer, 0, length);
    }

    @Override
    public void writeFloat(float value) throws IOException {
        int length = ProtoEncoder.encodeFloat(value, scratch, 0);
        stream.write(scratch, 0, length);
    }

    @Override
    public void writeVarint32(int value) throws IOException {
        int i = (value << 1) ^ (value >> 31);
        if ((i & ~0x7F) == 0) {
            stream.write(i);
            return;
        }

        // Example: value 100 zigzags to 200, which fits in 14 bits, so the bytes are 0xC8 then
        // 0x01.
        if ((i & ~0x3FFF) == 0) {
            stream.write(i | 0x80);
            stream.write(i >>> 7);
            return;
        }

        // Passes the original value, not i, because encodeInt32 zigzags it again.
        int length = ProtoEncoder.encodeInt32(value, scratch, 0);
        stream.write(scratch, 0, length);
    }

    @Override
    public void writeVarint64(long value) throws IOException {
        long i = (value << 1) ^ (value >> 63);

        // The mask limits this path to zigzag values below 2^31, so the int loop only sees
        // non-negative numbers.
        if ((i & ~0x7FFFFFFF) == 0) {
            int si = (int) i;
            while ((si & ~0x7F) != 0) {
                stream.write((byte) ((si | 0x80) & 0xFF));
                si >>>= 7;
            }
            stream.write((byte) si);
            return;
        }

        int length = ProtoEncoder.encodeInt64(value, scratch, 0);
        stream.write(scratch, 0, length);
    }

    @Override
    public void writeRawBytes(byte[] buffer, int start, int length) throws IOException {
        stream.write(buffer, start, length);
    }

    @Override
    protected void writeZeroLength() throws IOException {
        stream.write(0);
    }

    @Override
    public void flush() throws IOException {
        stream.flush();
    }
}
