package com.renvozo.business.ads.analytics.avro.codec.writer;

import com.renvozo.business.ads.analytics.avro.codec.data.AvroString;

import java.io.Flushable;
import java.io.IOException;

/**
 * Writer declaring the write methods for the basic data types
 */
public abstract class AvroWriter implements Flushable {

    /**
     * Write empty
     */
    public abstract void writeEmpty() throws IOException;

    /**
     * Write {@code double}
     */
    public abstract void writeDouble(double value) throws IOException;

    /**
     * Write {@code float}
     */
    public abstract void writeFloat(float value) throws IOException;

    /**
     * Write {@code int32}
     */
    public abstract void writeInt32(int value) throws IOException;

    /**
     * Write {@code int64}
     */
    public abstract void writeInt64(long value) throws IOException;

    /**
     * Write {@code byte-string}
     */
    public abstract void writeByteString(AvroString value) throws IOException;

    /**
     * Write {@code String}
     */
    public void writeString(String value) throws IOException {
        // Default wraps the string in AvroString. AbstractProtoWriter overrides it to write UTF-8
        // directly, with a zero-length marker for null.
        writeByteString(new AvroString(value));
    }

    /**
     * Called after a message's fields; AbstractProtoWriter writes nothing here.
     */
    public abstract void endMessage() throws IOException;

    /**
     * Write {@code int32}
     */
    public abstract void writeVarint32(int value) throws IOException;

    /**
     * Write {@code int64}
     */
    public abstract void writeVarint64(long value) throws IOException;

    /**
     * Write raw bytes
     */
    public abstract void writeRawBytes(byte[] buffer, int start, int length) throws IOException;

    /**
     * AbstractProtoWriter ends the output here with a zero-length marker.
     */
    public abstract void finishWrite() throws IOException;
}
