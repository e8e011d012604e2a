/*
 * Opens input streams that the caller must read and close: a FileInputStream on a path, which
 * throws when the file cannot be opened, or a stream over a slice of a byte array.
 */
package com.renvozo.library.util.file;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 打开文件或字节数组的输入流。
 */
public class StreamUtils {

    public static InputStream getFileInputStream(String filePath) throws IOException {
        return new FileInputStream(filePath);
    }

    public static InputStream getByteArrayInputStream(byte[] data, int offset, int length) {
        return new ByteArrayInputStream(data, offset, length);
    }
}
