/*
 * Computes a card's width and height in pixels from the screen width string: 55.2% and 44.16% of
 * that width, each plus 50dp converted to pixels.
 */
package com.renvozo.business.ads.core.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * 功能：计算卡片的大小。
 * <p>
 * 算法是：按屏幕宽度的比例计算卡片宽高，再各加上 50dp。
 *
 */
public class CardSizeUtils {

    public static int[] getCardSize(Context context) {
        int[] size = new int[2]; //[0]:width, [1]:height

        String screenSize = ScreenUtils.getScreenSizeString(context);
        if(!TextUtils.isEmpty(screenSize)) {
            // 解析屏幕宽度
            String[] showLength = screenSize.split("x");
            int screenWidth = 0;
            // A string that does not split into exactly two parts leaves width 0, so both sides
            // equal the 50dp extra; an empty string returns {0, 0}.
            if(showLength.length == 2) {
                screenWidth = (int) Float.parseFloat(showLength[0]);
            }

            int IMAGE_EXTRA_LENGTH = ScreenUtils.dpToPx(context, 50.0F);
            // Example: with width 1080 and 50dp as 150px, width is (int)(596.16 + 150) = 746 and
            // height is (int)(476.928 + 150) = 626.
            size[0] = (int) (screenWidth * 0.552 + IMAGE_EXTRA_LENGTH);
            size[1] = (int) (screenWidth * 0.44160000000000005 + IMAGE_EXTRA_LENGTH); // 0.552 * 0.8
        }

        return size;
    }
}
