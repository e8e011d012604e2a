/*
 * Singleton that hands out StreamProtoWriter instances, reusing a given writer by pointing it at
 * the new stream.
 */
package com.renvozo.business.ads.analytics.avro.codec.writer;

import java.io.OutputStream;

/**
 * Writer factory
 *         获取ProtoWriter实现的工厂类
 */
public class AvroWriterFactory {
    private static final AvroWriterFactory INSTANCE = new AvroWriterFactory();

    public static AvroWriterFactory getInstance() {return INSTANCE;}

    public AbstractProtoWriter createWriter(OutputStream stream, AbstractProtoWriter reuse) {
        // The exact-class check excludes subclasses; reuse keeps the existing writer and its
        // scratch buffer instead of allocating a new writer.
        if (reuse != null && reuse.getClass().equals(StreamProtoWriter.class)) {
            StreamProtoWriter protoWriter = (StreamProtoWriter) reuse;
            return protoWriter.setStream(stream);
        }
        return new StreamProtoWriter(stream);
    }
}
