/*
 * Reports style 3 and finds the large interstitial picture and the save-share-buy text by id.
 * getBannerHeight measures the enclosing banner_view and returns its natural height.
 */
package com.renvozo.business.ads.core.abtest;

import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.business.ads.core.AdResources;

final class ShareBuyABTest extends ABTest {
    ShareBuyABTest(String name, int ordinal, String value) {
        super(name, ordinal, value, null);
    }

    public int getHBStyle() {
        // SecondShareBuyABTest returns the same 3, so the style number alone does not tell these
        // two groups apart.
        return 3;
    }

    public ImageView findImageView(View view) {
        // Returns null when the id is absent from the given view.
        return (ImageView) view.findViewById(AdResources.id.mtb_interstitial_img_large_picture);
    }

    public TextView findTextView(View view) {
        return (TextView) view.findViewById(AdResources.id.mtb_save_share_buy_text);
    }

    /**
     * The banner height comes from the whole banner_view measured with unspecified specs, not from
     * the text view.
     */
    public int getBannerHeight(View view) {
        View banner_view = view.findViewById(AdResources.id.banner_view);
        banner_view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return banner_view.getMeasuredHeight();
    }
}
