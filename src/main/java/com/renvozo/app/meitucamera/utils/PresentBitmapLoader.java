/*
 * Decodes a drawable resource and scales it to 22% of the shorter side of a parent area, keeping
 * the resource's aspect ratio. It returns null for a non-positive size, a decode that BitmapUtil
 * rejects, or any exception during decode or scaling.
 */
package com.renvozo.app.meitucamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import com.renvozo.app.meitucamera.CameraResources;
import com.renvozo.library.util.bitmap.BitmapUtil;

public class PresentBitmapLoader {

    public static Bitmap createPresentBitmap(@NonNull Context context, int parentWidth, int parentHeight) {
        if (parentWidth <= 0 || parentHeight <= 0) {
            return null;
        }
        boolean landscape = parentWidth > parentHeight;
        boolean excessiveAspectRatio = 1.0f * parentWidth / parentHeight > 1.34f
                || 1.0f * parentHeight / parentWidth > 1.34f;
        int lengLimitNormal, lengLimit;
        // The width is 22% of the shorter side in either orientation, so a 1080x1920 parent gives
        // (int)(1080 * 0.22) = 237 pixels.
        int refParam = Math.min(parentWidth, parentHeight);
        if (landscape) {
            lengLimitNormal = (int)(refParam * 0.22f);
        } else {
            lengLimitNormal = (int)(refParam * 0.22f);
        }
        lengLimit = lengLimitNormal;
        try {
            Bitmap origin = BitmapFactory.decodeResource(context.getResources(), CameraResources.DrawableIds.meitu_camera__mt_present);
            if (!BitmapUtil.isBitmapValid(origin)) {
                return null;
            }
            int configMaxWidth = lengLimit;
            // The height follows the source's aspect ratio, so a 200x100 source at width 237 gives
            // (int)(237 / 200 * 100) = 118.
            int configMaxHeight = (int)(1.0f * configMaxWidth / origin.getWidth() * origin.getHeight());
            return Bitmap.createScaledBitmap(origin, configMaxWidth, configMaxHeight, true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
