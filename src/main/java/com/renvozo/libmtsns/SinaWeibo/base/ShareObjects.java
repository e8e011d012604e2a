/*
 * Builds Sina Weibo SDK share payloads from plain values: each static factory creates one SDK
 * object, fills its fields and returns it, keeping no state between calls.
 */
package com.renvozo.libmtsns.SinaWeibo.base;

import android.graphics.Bitmap;
import android.net.Uri;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoSourceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.utils.Utility;

import java.io.File;

public class ShareObjects {

    /**
     * Each call gets a fresh GUID as identify; a null title or description becomes an empty
     * string, while url and thumb are set as given.
     */
    public static WebpageObject createWebpageObject(String title, String description,
                                                    String url, Bitmap thumb) {
        WebpageObject obj = new WebpageObject();
        obj.identify = Utility.generateGUID();
        obj.setThumbImage(thumb);
        obj.actionUrl = url;
        if (title != null) {
            obj.title = title;
        } else {
            obj.title = "";
        }
        if (description != null) {
            obj.description = description;
        } else {
            obj.description = "";
        }
        return obj;
    }

    /**
     * The same musicUrl fills both dataUrl and dataHdUrl, and playLength is copied to duration
     * unchanged; null title or description become empty strings as in createWebpageObject.
     */
    public static MusicObject createMusicObject(String url, String musicUrl, int playLength,
                                                Bitmap thumb, String title, String description) {
        MusicObject musicObject = new MusicObject();
        musicObject.identify = Utility.generateGUID();
        musicObject.setThumbImage(thumb);
        musicObject.actionUrl = url;
        musicObject.dataUrl = musicUrl;
        musicObject.dataHdUrl = musicUrl;
        musicObject.duration = playLength;
        if (title != null) {
            musicObject.title = title;
        } else {
            musicObject.title = "";
        }
        if (description != null) {
            musicObject.description = description;
        } else {
            musicObject.description = "";
        }
        return musicObject;
    }

    public static TextObject createTextObject(String text) {
        TextObject object = new TextObject();
        object.text = text;
        return object;
    }

    /**
     * Holds the bitmap itself, whereas createImageObjectFromPath only records the path string.
     */
    public static ImageObject createImageObject(Bitmap bitmap) {
        ImageObject object = new ImageObject();
        object.setImageObject(bitmap);
        return object;
    }

    public static ImageObject createImageObjectFromPath(String path) {
        ImageObject object = new ImageObject();
        object.imagePath = path;
        return object;
    }

    public static VideoSourceObject createVideoObject(String path) {
        VideoSourceObject obj = new VideoSourceObject();
        Uri uri = Uri.fromFile(new File(path));
        obj.videoPath = uri;
        return obj;
    }
}
