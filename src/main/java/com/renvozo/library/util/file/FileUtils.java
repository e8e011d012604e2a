package com.renvozo.library.util.file;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Extension of a file path or url, without the dot; "" when there is none.
 */
public class FileUtils {

    public static String getExtension(String pathOrUrl) {
        if (TextUtils.isEmpty(pathOrUrl)) {
            return "";
        }
        String path = Uri.parse(pathOrUrl).getPath();
        return DirectoryUtils.getFileExtension(path == null ? pathOrUrl : path);
    }
}
