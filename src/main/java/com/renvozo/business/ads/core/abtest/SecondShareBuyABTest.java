/*
 * Reports style 3 and finds the large interstitial picture and the buy text by id, using the same
 * ids and style as ShareBuyABTest. Its banner height is taken from the banner_view container
 * rather than from the text.
 */
package com.renvozo.business.ads.core.abtest;

import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.business.ads.core.AdResources;

final class SecondShareBuyABTest extends ABTest {
    SecondShareBuyABTest(String name, int ordinal, String value) {
        super(name, ordinal, value, null);
    }

    /**
     * Returns 3, the same style as the third constant, and uses the same views.
     */
    public int getHBStyle() {
        return 3;
    }

    public ImageView findImageView(View view) {
        // findViewById returns null when the id is absent. The cast throws ClassCastException if
        // the id belongs to a view that is not an ImageView.
        return (ImageView) view.findViewById(AdResources.id.mtb_interstitial_img_large_picture);
    }

    public TextView findTextView(View view) {
        return (TextView) view.findViewById(AdResources.id.mtb_save_share_buy_text);
    }

    /**
     * Throws if banner_view is absent from the given layout.
     */
    public int getBannerHeight(View view) {
        View banner_view = view.findViewById(AdResources.id.banner_view);
        // Both specs are UNSPECIFIED with size 0, so the view reports its natural height
        // regardless of its parent or of whether it has been laid out yet.
        banner_view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return banner_view.getMeasuredHeight();
    }
}
