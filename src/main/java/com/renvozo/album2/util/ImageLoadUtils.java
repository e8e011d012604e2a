/*
 * Static helpers for album images: loading a URI into a view through Glide, writing a .nomedia
 * marker beside the external cache directory, and checking image files on disk by decoding only
 * their bounds. No state is kept apart from the two Glide option objects built once at class load
 * and shared by every load.
 */
package com.renvozo.album2.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.renvozo.resources.AppResources;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;

import java.io.File;

public class ImageLoadUtils {

    private static RequestOptions emptyPhotoOptions;
    static {
        // Shows the empty-photo drawable until a load finishes.
        emptyPhotoOptions = new RequestOptions().placeholder(AppResources.drawable.empty_photo);
    }

    /**
     * Fades each loaded image in over 150 ms.
     */
    private static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions roundTransform = new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(150);

    public static void loadImage(Context context, Uri path, ImageView imageView) {
        Glide.with(context).load(path).transition((TransitionOptions) roundTransform).apply(emptyPhotoOptions).into(imageView);
    }

    /**
     * Creates a .nomedia file in the parent of the external cache directory.
     */
    public static boolean createConfigFile() {
        boolean ret = false;
        try {
            File dir = BaseApplication.getApplication().getExternalCacheDir();
            if (dir != null && dir.exists()) {
                // The marker goes in the cache directory's parent; a null or missing cache
                // directory leaves the result false.
                dir = dir.getParentFile();
                Debug.a("Util", "externalCacheDir: " + dir);
                File config = new File(dir, ".nomedia");
                if (!config.exists()) {
                    ret = config.createNewFile();
                } else {
                    // An existing marker counts as success, so repeated calls return true.
                    ret = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        Debug.a("Util", "config create successfully: " + ret);
        return ret;
    }

    public static boolean fileExists(String path) {
        File file;
        try {
            // A null path makes the File constructor throw, which is caught and reported as not
            // existing.
            file = new File(path);
        } catch (Exception e) {
            Debug.b("Util", e);
            return false;
        }
        return file.exists();
    }


    /**
     * @param width  最小宽度
     * @param height 最小高度
     */
    public static boolean hasMinimumSize(String path, int width, int height) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the dimensions are read, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // An undecodable file leaves the widths at -1, failing any positive minimum; a 800x600
        // image passes a 640x480 minimum.
        return !options.mCancel && (options.outWidth >= width && options.outHeight >= height);
    }
    /**
     * 判断图片是否合法
     * <p>
     * 1、大小大于0
     * <p>
     * 2、宽不能超过高的14倍，高不能超过宽的3倍
     */
    public static boolean isValidImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        File file = new File(path);
        if (!file.exists()) {
            return false;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Width may reach exactly 14 times height: 1400x100 passes, 1401x100 fails, and 100x301
        // fails because height exceeds three times width.
        return !options.mCancel
                && !(options.outWidth <= 0 || options.outHeight <= 0)
                && !(options.outWidth > options.outHeight * 14 || options.outHeight > options.outWidth * 3);
    }
}
