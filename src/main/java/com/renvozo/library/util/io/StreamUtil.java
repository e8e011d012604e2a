/*
 * Opens a FileInputStream on path; the caller must close it, and a path that cannot be opened
 * throws.
 */
package com.renvozo.library.util.io;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a file for reading.
 */
public class StreamUtil {

    public static InputStream openFileInputStream(String path) throws IOException {
        return new FileInputStream(path);
    }
}
