/* Stand-in for the Weibo SDK (not served by any registry): only the members the sns part calls. No Weibo app is ever found, and an authorization ends as cancelled. */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public Bitmap thumbImage;

    public void setThumbImage(Bitmap bitmap) {
        thumbImage = bitmap;
    }
}
