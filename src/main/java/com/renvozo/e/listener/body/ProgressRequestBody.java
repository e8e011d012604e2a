/*
 * Wraps another RequestBody so that bytes sent are counted and reported to a ProgressListener. The
 * content length and content type come from the wrapped body. writeTo puts a counting
 * ForwardingSink around the sink it is given and lets the wrapped body write through a buffer over
 * it. Each chunk passed on to the real sink then raises the running count and reports it with the
 * total.
 */
package com.renvozo.e.listener.body;

import com.renvozo.download.cache.LogTag;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {

    private static final String TAG = ProgressRequestBody.class.getSimpleName();

    private final RequestBody requestBody;
    private final ProgressListener listener;//上传进度回调
    private BufferedSink bufferedSink;//定义了数据输出流封装，进行流的包装

    public ProgressRequestBody(final RequestBody requestBody, final ProgressListener listener) {
        this.requestBody = requestBody;
        this.listener = listener;
    }

    //写入

    private Sink wrapSink(Sink sink) {
        // The counting happens at the level of the sink below the buffer, so progress advances in
        // the chunk sizes the buffer emits, not in the sizes the wrapped body writes.
        return new ForwardingSink(sink) {
            // Both counters live in the wrapping sink, so each writeTo call counts from zero.
            long bytesWritten = 0L;//保存当前写的字节数
            long totalBytes = 0L; //总字节，只取一次

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                try {
                    super.write(source, byteCount); //Sink写的过程

                    // The total is read on the first write. A value of 0 is read again on every
                    // write, while -1 (unknown length) is kept and passed on as is.
                    if (totalBytes == 0L) {
                        totalBytes = contentLength(); //获得上传文件大小
                    }

                    // Counted only after super.write returns, so a failed write is not counted.
                    // Two writes of 8192 bytes report 8192 and then 16384.
                    bytesWritten += byteCount;
                    LogTag.LOGGER.debug(TAG, "sink : " + bytesWritten + "/" + totalBytes);

                    if (listener != null) {
                        listener.onProgress(bytesWritten, totalBytes);//写入当前进度

                    }

                } catch (final IllegalStateException e) {
                    // Turned into IOException so these failures surface as I/O errors to callers
                    // of writeTo. The message is kept but the original exception is not attached
                    // as the cause.
                    throw new IOException(e.getMessage());
                } catch (final IllegalArgumentException e) {
                    throw new IOException(e.getMessage());
                }
            }
        };
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength(); //获得上传文件大小
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType(); //获得Type
    }

    @Override
    public void writeTo(final BufferedSink sink) throws IOException { //Sink.write执行的流程
        // Each call wraps the sink it is given, so a body written again (retry, redirect) goes to
        // the new sink.
        bufferedSink = Okio.buffer(wrapSink(sink)); //包装为带进度回调的BufferedSink

        //启动写入
        requestBody.writeTo(bufferedSink);
        // Without the flush, bytes still held in the buffer would never reach the counting sink,
        // and the last progress report would fall short of the total.
        bufferedSink.flush();
    }

    /**
     * 自定义当前上传的进度（进度）
     */
    public interface ProgressListener {
        public void onProgress(long bytesWritten, long contentLength);//回调参数（已经写入字节数，总字节数）
    }
}
