/*
 * A static, unsynchronized slot that UploadToServerAcitivity fills as {width, height}.
 */
package com.renvozo.ibon.utils;

/**
 * Width and height of the original picture being uploaded, or null before one is loaded.
 */
public class MyData {
    public static int[] mOrgbmpSize;
}
