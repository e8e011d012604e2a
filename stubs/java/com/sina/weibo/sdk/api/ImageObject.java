/* Stand-in for the Weibo SDK (not served by any registry): only the members the sns part calls. No Weibo app is ever found, and an authorization ends as cancelled. */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public String imagePath;
    public Bitmap bitmap;

    public void setImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
