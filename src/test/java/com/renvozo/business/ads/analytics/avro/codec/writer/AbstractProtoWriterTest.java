package com.renvozo.business.ads.analytics.avro.codec.writer;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

public class AbstractProtoWriterTest {

    /** A zero or negative long is written as its zigzag varint, so the field after it keeps its place. */
    @Test
    public void zeroAndNegativeLongsAreWritten() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AbstractProtoWriter writer = AvroWriterFactory.getInstance().createWriter(out, null);

        writer.writeInt64(0L);
        writer.writeInt64(-1L);
        writer.writeInt32(5);

        assertArrayEquals(new byte[]{0, 1, 10}, out.toByteArray());
    }
}
