/*
 * Relies on java.io.File's path normalisation, e.g. "a//b/" becomes "a/b"; a null path makes the
 * File constructor throw.
 */
package com.renvozo.util.file;

import java.io.File;

/**
 * Normalizes a file path (repeated and trailing separators removed).
 */
public class PathUtils {

    public static String normalizePath(String path) {
        return new File(path).getPath();
    }
}
