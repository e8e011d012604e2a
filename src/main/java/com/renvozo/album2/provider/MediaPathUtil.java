/*
 * Turns a content Uri into a file-system path by handing it, with the given Context, to
 * UriUtils.getPath.
 */
package com.renvozo.album2.provider;

import android.content.Context;
import android.net.Uri;

import com.renvozo.library.util.file.UriUtils;

public class MediaPathUtil {
	/**
	 * Uri转换为绝对路径
	 * @param uri 待转换的Uri
	 */
	public static String getFilePath(Context context, Uri uri) {
		return UriUtils.getPath(context, uri);
	}
}
