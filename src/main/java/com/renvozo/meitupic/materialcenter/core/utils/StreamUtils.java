/*
 * Reads the stream one byte at a time until read() returns -1, boxing each byte into a list, then
 * copies them into an array of exactly that length; the stream is left open.
 */
package com.renvozo.meitupic.materialcenter.core.utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 流数据工具类
 */
public class StreamUtils {

    /**
     *
     * 从输入流读取所有的字节数据。
     *
     * @param is 输入流
     * @return   读取到的字节数组
     *
     * @throws Exception 读字节数据发生的异常
     */
    public static byte[] readAllBytes(InputStream is) throws Exception {
        List<Byte> bytes = new ArrayList<>();
        int b = is.read();
        while (b >= 0) {
            bytes.add((byte) b);
            b = is.read();
        }

        byte[] arr = new byte[bytes.size()];
        for (int i = 0; i < arr.length; ++i) {
            arr[i] = bytes.get(i);
        }
        return arr;
    }
}
