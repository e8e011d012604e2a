/*
 * Inflates the ad label layout and gives it fixed FrameLayout parameters, so it sits at the
 * top-left of the image container as a 30 by 15 dp badge.
 */
package com.renvozo.business.ads.core.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.renvozo.business.ads.core.AdResources;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.ScreenUtils;

public class AdTextLayoutGenerator {
    private static final boolean DEBUG = LogUtils.DEBUG;

    /**
     * 生成广告标签布局
     *
     * @param parentLayout 父布局
     * @return 子布局
     */
    public LinearLayout generateAdTextLayout(MtbBaseLayout parentLayout, FrameLayout mtbImageLayout) {
        Context context = parentLayout.getContext();
        LayoutInflater inflater = (LayoutInflater) parentLayout.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The image container is only the root used for parsing layout attributes; because
        // attachToRoot is false, the caller must add the returned view itself.
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(AdResources.LayoutRes.mtb_main_ad_text_view_layout,
                mtbImageLayout,
                false);
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        // These parameters replace any the XML declared, and the width and height override the
        // WRAP_CONTENT passed to the constructor.
        textParams.gravity = Gravity.LEFT;
        textParams.width = ScreenUtils.dpToPx(context,30.0F);
        textParams.height = ScreenUtils.dpToPx(context,15.0F);
        // setMargins takes raw pixels, not dp, so the 10 px offset is not scaled for screen
        // density.
        textParams.setMargins(10,10,0,0);

        if (DEBUG) {
            LogUtils.logInfo("AdTextViewLayoutGenerator", "[generatorAdTextLayout] ad text layout generator success. textParams height : " + textParams.height);
        }


        linearLayout.setLayoutParams(textParams);
        return linearLayout;

    }

}
