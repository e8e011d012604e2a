package com.renvozo.library.uxkit.util.bitmapUtil.bitmapfun.util;

/**
 * Background task of the bitmap loaders: android's AsyncTask.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
