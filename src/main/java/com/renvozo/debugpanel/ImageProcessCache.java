/*
 * Holds, in static fields, ImageProcessProcedure maps keyed by string (one with weak references,
 * one with strong references) and a bitmap and thumbnail, in unsynchronized HashMaps.
 */
package com.renvozo.debugpanel;

import android.graphics.Bitmap;

import com.renvozo.image_process.ImageProcessProcedure;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ImageProcessCache {

    public static final HashMap<String, WeakReference<ImageProcessProcedure>> procedureCache = new HashMap<>();

    public static Bitmap bitmap = null;

    public static Bitmap thumbnail = null;

    public static final Map<String, ImageProcessProcedure> procedureMap = new HashMap<>();
}
