/*
 * Renders a user-name watermark as a bitmap, with a scaled drawable badge at the left and "@" plus
 * the name drawn to its right. Every size is derived from the parent width through one scale
 * ratio. No bitmap is made when the name is empty or equals the reserved marker string. The text
 * is built as a TextPatch, turned into its own bitmap through TextPatchDrawable, and painted onto
 * the same canvas as the badge.
 */
package com.renvozo.app.meitucamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.app.meitucamera.CameraResources;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.HorizontalAlign;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.TextPatch;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.TextPatchBuilder;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.TextType;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.VerticalAlign;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.TextPatchDrawable;

public class UserNameWatermarkGenerator {

    /**
     * Both colours are parsed once, from ARGB strings that each carry partial alpha.
     */
    private static final int textColor, shadowColor;

    static {
        shadowColor = Color.parseColor("#6D000000");
        textColor = Color.parseColor("#B4FFFFFF");
    }

    public static Bitmap createWatermark(@NonNull Context context, String userName, int parentWidth) {
        if (TextUtils.isEmpty(userName) || "_user_name_missing_place_holder_".equals(userName)) {
            return null;
        }

        // The scale is relative to a 2500-pixel reference, since 6.25 * 400 = 2500; a 1080-pixel
        // parent gives 0.432.
        float watermarkScaleRatio = parentWidth / 6.25f / 400;
        Debug.log("UserNameWatermarkGenerator", "watermarkScaleRatio: " + watermarkScaleRatio);

        // The width leaves a 20-pixel margin, e.g. 1060 for a 1080-pixel parent.
        int watermarkWidth = parentWidth - 20;
        // The height and the text inset both come from a base of 127 units; at a ratio of 0.432
        // each is (int)54.864 = 54 pixels.
        int watermarkHeight = (int)(127.0f * watermarkScaleRatio);
        int pairMargin = (int)(127.0f * watermarkScaleRatio * 1.0f);

        Bitmap communityWatermark = BitmapFactory.decodeResource(context.getResources(), CameraResources.DrawableIds.meitu_camera__mt_community);
        // The badge is scaled by the same ratio as the rest, so it keeps its proportion to the
        // watermark at any parent width.
        communityWatermark = Bitmap.createScaledBitmap(communityWatermark,
                (int)(communityWatermark.getWidth() * watermarkScaleRatio),
                (int)(communityWatermark.getHeight() * watermarkScaleRatio),
                true);

        // A new ARGB_8888 bitmap starts fully transparent, so only the badge and the text show on
        // it.
        Bitmap watermark = Bitmap.createBitmap(watermarkWidth, watermarkHeight, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Canvas canvas = new Canvas(watermark);
        canvas.drawBitmap(communityWatermark, 0, 0, paint);

        if (!TextUtils.isEmpty(userName) && !"_user_name_missing_place_holder_".equals(userName)) {
            // The text area uses the width left after the badge, for example 1060 minus the badge
            // width, and the full watermark height.
            TextPatchBuilder builderFixed = new TextPatchBuilder(watermarkWidth - communityWatermark.getWidth(), watermarkHeight,
                    watermarkWidth - communityWatermark.getWidth(), watermarkHeight);
            builderFixed.setTextColor(textColor);
            builderFixed.setShadow(true);
            builderFixed.setShadowOffset(new PointF(0, 1));
            builderFixed.setShadowRadius(shadowColor);
            builderFixed.setHorizontalAlign(HorizontalAlign.LEFT);
            builderFixed.setVerticalAlign(VerticalAlign.CENTER);
            builderFixed.setTextType(TextType.COMMON);
            // The left padding is the whole 127-based margin and the right padding half of it: 54
            // and 27 at a ratio of 0.432.
            builderFixed.setPaddingLeft((float) pairMargin);
            builderFixed.setPaddingRight(pairMargin / 2);
            TextPatch textPatch = builderFixed.create();
            textPatch.setText("@" + userName);
            textPatch.resolveDrawEssential();
            TextPatchDrawable textPatchDrawable = new TextPatchDrawable(textPatch);
            Bitmap textBitmap = textPatchDrawable.obtainBitmap();
            // The text starts 14 scaled pixels right of the badge. It is lowered by half of the
            // height minus the margin, which at 0.432 is (54 - 54) * 0.5 = 0.
            canvas.drawBitmap(textBitmap, communityWatermark.getWidth() + 14 * watermarkScaleRatio, (watermarkHeight - pairMargin) * 0.5f, paint);
            return watermark;
        }
        return watermark;
    }
}
