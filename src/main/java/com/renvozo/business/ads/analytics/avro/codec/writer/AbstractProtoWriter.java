package com.renvozo.business.ads.analytics.avro.codec.writer;

import com.renvozo.business.ads.analytics.avro.codec.data.AvroString;

import java.io.IOException;

/**
 * Abstract proto writer
 *         定义了ProtoWriter的基本写入方法
 */
public abstract class AbstractProtoWriter extends AvroWriter {

    /**
     * Write empty
     */
    @Override
    public void writeEmpty() throws IOException {
        // Nothing to write.
    }

    /**
     * Write {@code int32}
     */
    @Override
    public void writeInt32(int value) throws IOException {
        // Zigzag varint through writeVarint32.
        writeVarint32(value);
    }

    /**
     * Write {@code int64}
     */
    @Override
    public void writeInt64(long value) throws IOException {
        // Zigzag varint through writeVarint64.
        writeVarint64(value);
    }

    /**
     * Write {@code byte-string}
     */
    @Override
    public void writeByteString(AvroString value) throws IOException {
        // Null writes nothing, unlike writeString, which writes a zero length.
        if (value != null) {
            writeLengthDelimited(value.getBytes(), 0, value.getLength());
        }
    }

    /**
     * Write {@code String}
     */
    @Override
    public void writeString(String value) throws IOException {
        // Null and empty both write the same zero-length marker, so a reader cannot tell them
        // apart.
        if (value == null) {
            writeZeroLength();
        } else if (value.length() == 0) {
            writeZeroLength();
        } else {
            // The length prefix counts UTF-8 bytes, not chars: "é" is 1 char but 2 bytes.
            byte[] bytes = value.getBytes("UTF-8");
            // just like byte-string writing
            writeVarint32(bytes.length);
            writeRawBytes(bytes, 0, bytes.length);
        }
    }

    /**
     * Write length-prefixed bytes
     */
    public void writeLengthDelimited(byte[] buffer, int start, int length) throws IOException {
        // With length 0 the buffer is never read.
        if (length == 0) {
            writeZeroLength();
            return;
        }
        writeVarint32(length);
        writeRawBytes(buffer, start, length);
    }

    @Override
    public void endMessage() throws IOException {

    }

    /**
     * Finish writing
     */
    @Override
    public void finishWrite() throws IOException {
        // Terminates with a zero byte
        writeZeroLength();
    }

    /**
     * Writes the encoding of length 0; used for null or empty strings and for the end marker.
     */
    protected abstract void writeZeroLength() throws IOException;
}
